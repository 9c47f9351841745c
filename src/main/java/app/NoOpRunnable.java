/*
 * Shared runnable whose run does nothing; one instance serves every caller.
 */
package app;

public final class NoOpRunnable implements Runnable {

    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public void run() {
    }
}
