package app.async;

import java.util.concurrent.Executor;

import app.concurrent.AppExecutors;
import app.log.LogUtil;

/**
 * A small promise: execute runs a first step, each then runs the next step with the result of the one
 * before. A step runs on the thread the step before ended on, or on the executor given to then (null:
 * the UI thread). A failing step ends the chain and goes to the error handler, if one was given.
 */
public final class AsyncHelper<T> {

    public interface Task {
        void run() throws Exception;
    }

    public interface BackgroundCallable<R> {
        R call() throws Exception;
    }

    public interface BackgroundRunnable extends Task {
        @Override
        void run();
    }

    public interface ResultCallback<R> {
        void onResult(R result);
    }

    public interface ResultHandler {
        void onError(Exception e);
    }

    private interface Step {
        Object apply(Object input) throws Exception;
    }

    private static final Object NONE = new Object();
    private static final String TAG = "AsyncHelper";

    private final ResultHandler onError;
    private Object result = NONE;
    private Exception error;
    private Runnable next;

    private AsyncHelper(ResultHandler onError) {
        this.onError = onError;
    }

    /** Runs work on AppExecutors.main. */
    public static <R> AsyncHelper<R> execute(BackgroundCallable<R> work) {
        return execute(work, null, false);
    }

    /** Runs work on the UI thread when onMainThread, else on AppExecutors.main. */
    public static <R> AsyncHelper<R> execute(BackgroundCallable<R> work, ResultHandler onError, boolean onMainThread) {
        AsyncHelper<R> promise = new AsyncHelper<>(onError);
        Runnable run = () -> promise.run(input -> work.call(), null, null, false);
        if (onMainThread) {
            AppExecutors.post(run);
        } else {
            AppExecutors.main.execute(run);
        }
        return promise;
    }

    /** Runs the step unless the chain has failed; a failure is reported once, and passed on. */
    private void run(Step step, Object input, Exception failed, boolean always) {
        Object value = null;
        Exception failure = failed;
        if (failed == null || always) {
            try {
                value = step.apply(input);
            } catch (Exception e) {
                failure = e;
                LogUtil.log(TAG, "step failed: " + e);
                if (onError != null) {
                    AppExecutors.post(() -> onError.onError(e));
                }
            }
        }
        Runnable then;
        synchronized (this) {
            result = value;
            error = failure;
            then = next;
        }
        if (then != null) {
            then.run();
        }
    }

    private <R> AsyncHelper<R> chain(Step step, Executor executor, boolean always) {
        AsyncHelper<R> promise = new AsyncHelper<>(onError);
        Runnable start = () -> promise.run(step, result, error, always);
        Runnable dispatch = executor == null ? start : () -> executor.execute(start);
        boolean done;
        synchronized (this) {
            done = result != NONE;
            if (!done) {
                next = dispatch;
            }
        }
        if (done) {
            dispatch.run();
        }
        return promise;
    }

    /** Runs next on the thread the step before ended on. */
    public AsyncHelper<Object> then(Task next) {
        return chain(input -> { next.run(); return null; }, null, false);
    }

    public AsyncHelper<Object> then(ResultCallback<? super T> next) {
        return chain(input -> { next.onResult((T) input); return null; }, null, false);
    }

    /** Runs next on the executor, or on the UI thread when it is null. */
    public AsyncHelper<Object> then(Task next, Executor executor) {
        return chain(input -> { next.run(); return null; }, executor == null ? AppExecutors::post : executor, false);
    }

    public AsyncHelper<Object> then(ResultCallback<? super T> next, Executor executor) {
        return chain(input -> { next.onResult((T) input); return null; }, executor == null ? AppExecutors::post : executor, false);
    }

    /** Runs done on the UI thread once the chain has ended, whether or not it failed. */
    public void whenDone(Runnable done) {
        chain(input -> { done.run(); return null; }, AppExecutors::post, true);
    }
}
