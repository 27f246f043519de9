/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which Maven Central does not serve. Not the
 * real SDK: every load answers "no fill" (error code 3) on the main looper, as the real service
 * does for the placeholder ad unit ids, unless a test calls MobileAds.setFill(true).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * Error code of a load that got no ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fill;
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /**
     * For tests only: with true, loads fill instead of answering "no fill".
     */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    public static boolean isFilling() {
        return fill;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
