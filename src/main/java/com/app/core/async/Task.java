/*
 * Holds one outcome under a lock on the task. setResult, setError and cancel all go through
 * complete, which records the state once and passes the queued callbacks to dispatch. addCallback
 * queues while the task is pending and dispatches at once afterwards. dispatch runs a callback
 * inline on the main thread, or posts it there through ThreadRunner.
 */
package com.app.core.async;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * The outcome of work that finishes later: a result, an error or a cancel. The first of these
 * completes the task; later ones are ignored. Callbacks run on the main thread, also when they are
 * added after completion.
 */
public class Task<T> {
    public T result;
    public Exception error;
    public boolean cancelled;
    public boolean completed;
    /**
     * 0 means no timeout; startTimeout fails a task still pending after this many ms.
     */
    public long timeoutMillis;

    private boolean succeeded;
    private final List<Callback<T>> callbacks = new ArrayList<>();

    public interface Callback<T> {
        void onComplete(Task<T> task);
    }

    public void setResult(T result) {
        complete(result, null, false, true);
    }

    public void setError(Exception error) {
        complete(null, error, false, false);
    }

    public void cancel() {
        complete(null, null, true, false);
    }

    public boolean isSuccessful() {
        return succeeded;
    }

    public boolean isFaulted() {
        return completed && !succeeded && !cancelled;
    }

    public void addCallback(Callback<T> callback) {
        synchronized (this) {
            // The check and the add share the lock with complete, so no callback is added after
            // the list is copied and then missed.
            if (!completed) {
                callbacks.add(callback);
                return;
            }
        }
        dispatch(callback);
    }

    /**
     * The callback runs only when the task succeeds.
     */
    public void addSuccessCallback(final Callback<T> callback) {
        addCallback(new Callback<T>() {
            @Override
            public void onComplete(Task<T> task) {
                if (task.isSuccessful()) {
                    callback.onComplete(task);
                }
            }
        });
    }

    public void startTimeout() {
        ThreadRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the task has already finished, complete returns early and this error is
                // dropped.
                setError(new TimeoutException("Task timed out after " + timeoutMillis + " ms"));
            }
        }, timeoutMillis);
    }

    private void complete(T result, Exception error, boolean cancelled, boolean succeeded) {
        List<Callback<T>> pending;
        synchronized (this) {
            if (completed) {
                return;
            }
            this.result = result;
            this.error = error;
            this.cancelled = cancelled;
            this.succeeded = succeeded;
            this.completed = true;
            // The callbacks are copied and cleared under the lock but run outside it, so a
            // callback can call back into the task without the lock being held.
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Callback<T> callback : pending) {
            dispatch(callback);
        }
    }

    private void dispatch(final Callback<T> callback) {
        // On the main thread the callback runs before the caller returns; from any other thread it
        // runs later, in the order posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onComplete(this);
        } else {
            ThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(Task.this);
                }
            });
        }
    }
}
