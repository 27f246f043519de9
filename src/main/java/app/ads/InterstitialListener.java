/*
 * Handles interstitial ad events for one InterstitialAdManager, reading and writing its public
 * fields directly. Loads are retried until maxFailures consecutive failures; after that the
 * waiting dialog is closed and the callback gets false. A successful load resets the count and
 * shows the ad if a request is waiting. While an ad is open and activityResumed is false, results
 * are queued in pendingCallbacks instead of run.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class InterstitialListener extends AdListener {
    public final InterstitialAdManager manager;

    public InterstitialListener(InterstitialAdManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Closing counts as watched, so the result is true. While the ad is open and no activity is
     * resumed, the result is queued instead of run. A new ad is then preloaded.
     */
    @Override
    public void onAdClosed() {
        if (manager.resultCallback != null) {
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    manager.resultCallback.onResult(true);
                }
            };
            if (manager.adOpened && !manager.activityResumed)
                manager.pendingCallbacks.add(task);
            else
                task.run();
        }
        //loading a new ad immediately
        manager.loadAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        manager.failCount++;
        // With maxFailures at 3, failures one and two reload at once. The third reports failure
        // and leaves loading stopped until showAdOrLoad restarts it.
        if (manager.failCount < manager.maxFailures) {
            manager.loadAd();
        } else {
            if (manager.waitingForDialog)
                manager.progressDialog.dismissSafely();
            if (manager.resultCallback != null) {
                final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        manager.resultCallback.onResult(false);
                    }
                };
                if (manager.adOpened && !manager.activityResumed)
                    manager.pendingCallbacks.add(task);
                else
                    task.run();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        manager.failCount = 0;
        if (manager.waitingForDialog) {
            manager.progressDialog.dismissSafely();
            manager.waitingForDialog = false;
            long now = System.currentTimeMillis();
            long diff = now - manager.requestTime;
            // Keeps the ad from showing sooner than minimumDelay after the request. With
            // minimumDelay 1000 and 300 ms elapsed, the show is posted 700 ms later. showAdOrLoad
            // sets minimumDelay to 0, so there the ad shows at once.
            long delay = manager.minimumDelay - diff;
            if (delay <= 0)
                manager.interstitialAd.show();
            else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.interstitialAd.show();
                    }
                }, delay);
            }
        }
    }

    @Override
    public void onAdOpened() {
        manager.adOpened = true;
    }


}
