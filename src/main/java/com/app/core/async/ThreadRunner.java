/*
 * Keeps one lazily created shared instance with a cached thread pool for background work and a
 * handler on the main looper for posting back. execute with a BackgroundJob chains the two,
 * running the job on the pool and then posting its result.
 */
package com.app.core.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads and posts back to the main thread.
 */
public class ThreadRunner {
    private static ThreadRunner instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two threads that ask first cannot each create an instance with its own pool.
     */
    public static synchronized ThreadRunner getInstance() {
        if (instance == null) {
            instance = new ThreadRunner();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * doInBackground(param) runs on a background thread, then onPostExecute gets its result on the
     * main thread.
     */
    public void execute(final Object param, final BackgroundJob job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from doInBackground ends the pool task, so onPostExecute is never
                // posted.
                final Object result = job.doInBackground(param);
                post(new Runnable() {
                    @Override
                    public void run() {
                        job.onPostExecute(result);
                    }
                });
            }
        });
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
