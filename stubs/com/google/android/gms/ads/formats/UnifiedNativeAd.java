/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which Maven Central does not serve. Not the
 * real SDK: every load answers "no fill" (error code 3) on the main looper, as the real service
 * does for the placeholder ad unit ids, unless a test calls MobileAds.setFill(true).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAd {
    public final String body;
    public final List<Image> images = new ArrayList<>();

    public UnifiedNativeAd(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Releases the ad's images.
     */
    public void destroy() {
        images.clear();
    }

    public interface Image {
        Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
