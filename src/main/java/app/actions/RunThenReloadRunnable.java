/*
 * Runs the given operation and then posts a reload of the fragment's file list through
 * AppExecutors, so the list refreshes only after the operation has returned.
 */
package app.actions;

import app.concurrent.AppExecutors;
public final class RunThenReloadRunnable implements Runnable {

	public final BaseFileFragment screen;
	public final Runnable onDone;

	@Override
	public final void run() {
		final BaseFileFragment screen = this.screen;
		final Runnable onDone = this.onDone;
		onDone.run();
		AppExecutors.post(new ReloadRunnable(screen));
	}

	public RunThenReloadRunnable(BaseFileFragment screen, Runnable onDone) {
		this.screen = screen;
		this.onDone = onDone;
	}
}
