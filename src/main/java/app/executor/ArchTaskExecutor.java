/*
 * Lazily created singleton TaskExecutor that forwards main-thread checks and main-thread posts to
 * whatever its executor field currently holds.
 */
package app.executor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

public class ArchTaskExecutor extends TaskExecutor {

    public TaskExecutor defaultExecutor;
    /**
     * The chained assignment points both fields at one DefaultTaskExecutor; reassigning executor
     * redirects both forwarding methods, while defaultExecutor keeps the original.
     */
    public TaskExecutor executor = defaultExecutor = new DefaultTaskExecutor();

    public static volatile ArchTaskExecutor instance;

    public static ArchTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
            return instance;
        }
    }

    @Override
    public boolean isMainThread() {
        return executor.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        executor.postToMainThread(runnable);
    }
}
