/*
 * Reloads the fragment's file list when run. RunThenReloadRunnable posts it once an operation
 * finishes.
 */
package app.actions;

public final class ReloadRunnable implements Runnable {

	public final BaseFileFragment screen;

	@Override
	public final void run() {
		screen.getFileList().reloadItems();
	}

	public ReloadRunnable(BaseFileFragment screen) {
		this.screen = screen;
	}
}
