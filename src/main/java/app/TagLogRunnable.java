package app;

public final class TagLogRunnable implements Runnable {

    /**
     * Stateless, so a single shared instance is reused.
     */
    public static final TagLogRunnable INSTANCE = new TagLogRunnable();

    @Override
    public void run() {
    }
}
