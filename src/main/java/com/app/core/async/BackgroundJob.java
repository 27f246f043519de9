/*
 * Splits one piece of work between a pool thread and the main thread, joined by the result object.
 */
package com.app.core.async;

/**
 * Work for ThreadRunner.execute(param, job): the first method runs in the background, the second
 * on the main thread with its result.
 */
public interface BackgroundJob {
    Object doInBackground(Object param);

    void onPostExecute(Object result);
}
