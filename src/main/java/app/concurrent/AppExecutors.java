package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's executors. Each instance runs work off the UI thread: main is the pool for network and
 * disk work, low a single thread for low-priority writes (logs, preferences), longTasks the pool for
 * long transfers. post hands work to the UI thread.
 */
public final class AppExecutors implements Executor {

    public static final AppExecutors main = new AppExecutors(Executors.newCachedThreadPool());
    public static final AppExecutors low = new AppExecutors(Executors.newSingleThreadExecutor());
    public static final AppExecutors longTasks = new AppExecutors(Executors.newFixedThreadPool(2));
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService service;

    private AppExecutors(ExecutorService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }

    /** Runs the runnable on the UI thread: at once when called there, else posted. */
    public static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
