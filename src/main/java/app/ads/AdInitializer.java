/*
 * Initializes the Mobile Ads SDK with the app ID in a ThreadRunner task instead of on the calling
 * thread.
 */
package app.ads;

import android.content.Context;

import com.app.core.async.ThreadRunner;

import com.google.android.gms.ads.MobileAds;

public class AdInitializer {

    public static void initialize(final Context context) {
        ThreadRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The captured context stays referenced until the task runs.
                MobileAds.initialize(context, APP_ID);
            }
        });
    }

    private static final String APP_ID = "YOUR_ADMOB_APP_ID";
}
