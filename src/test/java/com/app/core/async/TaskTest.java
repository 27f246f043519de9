/*
 * Checks Task's completion rules: the first completion wins, callbacks run whether they are added
 * before or after completion, success callbacks run only on success, and a timeout faults only a
 * task that is still pending. record turns each callback call into a name:result:onMainThread
 * string, so a single list shows both the order of the calls and the thread each ran on.
 */
package com.app.core.async;

import android.os.Looper;

import com.prinerex.mysterious.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    final List<String> calls = new ArrayList<>();

    Task.Callback<String> record(final String name) {
        return task -> calls.add(name + ":" + task.result + ":" + (Looper.myLooper() == Looper.getMainLooper()));
    }

    @Test
    public void aTaskCompletesOnceAndLaterCompletionsAreIgnored() {
        Task<String> task = new Task<>();
        task.addCallback(record("a"));
        task.setResult("first");
        // Once a result is set, the later error and the cancel are ignored and the callback fires
        // once.
        task.setError(new Exception("late"));
        task.cancel();
        assertTrue(task.isSuccessful());
        assertFalse(task.isFaulted() || task.cancelled);
        assertEquals(List.of("a:first:true"), calls);

        Task<String> failed = new Task<>();
        // A null error still faults the task; the later setResult is ignored, so result stays
        // null.
        failed.setError(null);
        failed.setResult("late");
        assertTrue(failed.isFaulted());
        assertEquals(null, failed.result);
    }

    @Test
    public void callbacksAddedAfterCompletionRunAndSuccessCallbacksOnlyOnSuccess() throws Exception {
        Task<String> done = new Task<>();
        done.setResult("r");
        done.addCallback(record("after"));
        done.addSuccessCallback(record("success"));
        Task<String> cancelled = new Task<>();
        cancelled.addSuccessCallback(record("never"));
        // A cancelled task runs plain callbacks with a null result and skips success callbacks.
        cancelled.addCallback(record("any"));
        cancelled.cancel();
        assertEquals(List.of("after:r:true", "success:r:true", "any:null:true"), calls);

        final Task<String> background = new Task<>();
        background.addCallback(record("posted"));
        // A completion from another thread does not run the callback there: it is posted to the
        // main looper, so nothing is recorded until idle(), and the record then reports true for
        // the main thread.
        Thread thread = new Thread(() -> background.setResult("bg"));
        thread.start();
        thread.join();
        assertTrue(calls.size() == 3);
        TestSupport.idle();
        assertEquals("posted:bg:true", calls.get(3));
    }

    @Test
    public void aTimeoutFailsOnlyAPendingTask() {
        Task<String> pending = new Task<>();
        pending.timeoutMillis = 5000;
        pending.startTimeout();
        Task<String> finished = new Task<>();
        finished.timeoutMillis = 5000;
        finished.startTimeout();
        finished.setResult("in time");
        // At 4999 ms the pending task is still open; one more ms reaches the 5000 ms limit and
        // faults it with a TimeoutException, while the task already finished keeps its result.
        TestSupport.advance(4999);
        assertFalse(pending.completed);
        TestSupport.advance(1);
        assertTrue(pending.isFaulted());
        assertTrue(pending.error instanceof TimeoutException);
        assertTrue(finished.isSuccessful());
    }
}
