/*
 * Keeps a process-wide record of live activities so code with no Activity at hand can start
 * screens from the current top one. register hooks ActivityTrackerCallbacks into the application,
 * and those callbacks keep the shared activities list ordered. getCurrentActivity reads the list's
 * last entry, and startActivity uses that entry as its launch context.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.LinkedList;

/**
 * Track the top activity of current task.
 *
 * The top activity is the activity that was most recently created or resumed.
 */
public class ActivityTracker {
    public static ActivityTracker instance = new ActivityTracker();

    public Application application;
    public LinkedList<Activity> activities = new LinkedList<>();

    /**
     * Must run before the list holds anything. Until then getCurrentActivity returns null and
     * launches fall back to the application context.
     */
    public static void register(Application application) {
        instance.application = application;
        instance.application.registerActivityLifecycleCallbacks(new ActivityTrackerCallbacks(instance));
    }

    public void startActivity(Class<? extends Activity> activityClass, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added
        // only when no tracked activity exists.
        Context context = getCurrentActivity();
        if (context == null) {
            context = MySteriousApplication.instance;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null class keeps the intent's own target, so implicit intents pass through unchanged.
        if (activityClass != null) {
            intent.setClass(context, activityClass);
        }
        context.startActivity(intent);
    }

    public Activity getCurrentActivity() {
        return activities.size() > 0 ? activities.getLast() : null;
    }
}
