/*
 * Lifecycle callbacks that edit ActivityTracker's shared list in place. Created activities are
 * appended, resumed ones are moved to the end and destroyed ones are removed, so the last entry is
 * the most recently created or resumed live activity.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Callbacks that keep the tracker's activity list ordered:
 * the most recently created or resumed activity is kept last.
 */
public class ActivityTrackerCallbacks implements Application.ActivityLifecycleCallbacks {
    public final ActivityTracker tracker;

    public ActivityTrackerCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        tracker.activities.addLast(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first keeps one entry per activity. For example, with the list [A, B], resuming
        // A gives [B, A].
        tracker.activities.remove(activity);
        tracker.activities.addLast(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the entry so a destroyed activity is never returned as current.
        tracker.activities.remove(activity);
    }

}
