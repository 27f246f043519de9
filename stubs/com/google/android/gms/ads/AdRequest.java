/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which Maven Central does not serve. Not the
 * real SDK: every load answers "no fill" (error code 3) on the main looper, as the real service
 * does for the placeholder ad unit ids, unless a test calls MobileAds.setFill(true).
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
