/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which Maven Central does not serve. Not the
 * real SDK: every load answers "no fill" (error code 3) on the main looper, as the real service
 * does for the placeholder ad unit ids, unless a test calls MobileAds.setFill(true).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    public final String adUnitId;
    public final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    public final AdListener adListener;

    AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * Each of the count ads fills as a native ad with a body text and no images, or fails with no
     * fill.
     */
    public void loadAds(AdRequest request, final int count) {
        final boolean fill = MobileAds.isFilling();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    if (fill) {
                        nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad " + (i + 1) + " of " + adUnitId));
                        adListener.onAdLoaded();
                    } else {
                        adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    }
                }
            }
        });
    }

    public static class Builder {
        String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
