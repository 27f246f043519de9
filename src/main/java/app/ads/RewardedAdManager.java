/*
 * Loads and shows rewarded video ads and tells a RewardHost whether a reward was granted. Loads
 * retry until three consecutive failures. Both closing and the final load failure go through
 * onAdFinished, which dismisses the dialog, resets the flags and preloads the next ad. The reward
 * field records whether onRewarded fired for the current ad; it is cleared before each load, so
 * closing without a reward reports false. While an ad is open and activityResumed is false, the
 * finishing task is queued in pendingCallbacks.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;

import app.dialog.ProgressDialog;
import app.lifecycle.BaseActivity;

import com.prinerex.mysterious.app.MySteriousApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class RewardedAdManager implements RewardedVideoAdListener{

    public String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    public boolean loading;
    public boolean adOpened;
    public boolean activityResumed;
    public LinkedList<Runnable> pendingCallbacks = new LinkedList<Runnable>();

    public boolean showWhenLoaded;
    public RewardedVideoAd rewardedAd;
    public RewardHost rewardHost;
    public int failCount;
    public RewardItem reward;
    public ProgressDialog progressDialog;

    public RewardedAdManager() {
        loadRewardedAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        this.reward = reward;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Rewarded is true only if onRewarded ran after the last load cleared reward.
        onAdFinished(reward != null);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        failCount++;
        // Failures one and two reload; the third reports false to the host.
        if (failCount < 3) {
            loadRewardedAd();
        } else {
            onAdFinished(false);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        failCount = 0;
        if (showWhenLoaded) {
            progressDialog.dismissSafely();
            rewardedAd.show();
            BaseActivity.adRef = new SoftReference<>(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        adOpened = true;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    public static interface RewardHost {
        void onAdFinished(boolean rewarded);
    }

    /**
     * Resets the waiting state, reports the outcome to the host and preloads the next ad unless
     * loads are exhausted. The task is queued while an ad is open and no activity is resumed.
     */
    public final void onAdFinished(final boolean rewarded) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismissSafely();
                // A count under three means the ad closed rather than failing to load a third
                // time, so the next ad is preloaded.
                if (failCount < 3) {
                    loadRewardedAd();
                } else {
                    // No preload now, but a later load gets its three tries again.
                    failCount = 0;
                }
                loading = false;
                showWhenLoaded = false;
                if (rewardHost != null)
                    rewardHost.onAdFinished(rewarded);
            }
        };
        if (adOpened && !activityResumed)
            pendingCallbacks.add(task);
        else
            task.run();
    }

    public void loadRewardedAd() {
        // On first use the SDK's rewarded instance is fetched and bound to this listener, and a
        // load starts unless an ad is already loaded.
        if (rewardedAd == null) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(MySteriousApplication.instance);
            rewardedAd.setRewardedVideoAdListener(this);
            if (!rewardedAd.isLoaded()) {
                reward = null;
                rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());
            }
        } else {
            // Later calls rebind the listener and run the load check on the main looper. The
            // instance is fetched again if the field was cleared in the meantime.
            rewardedAd.setRewardedVideoAdListener(this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAd == null) {
                        rewardedAd = MobileAds.getRewardedVideoAdInstance(MySteriousApplication.instance);
                    }
                    rewardedAd.setRewardedVideoAdListener(RewardedAdManager.this);
                    if (!rewardedAd.isLoaded()) {
                        reloadRewardedAd();
                    }
                }
            });
        }
    }

    public final void reloadRewardedAd() {
        // Clearing reward before loading stops a reward from an earlier ad from counting for the
        // next one.
        reward = null;
        rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }
}
