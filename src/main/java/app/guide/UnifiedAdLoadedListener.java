/*
 * Stores a loaded native ad on its list item, and binds the ad to the view holder if that holder
 * still shows the same item.
 */
package app.guide;

import com.prinerex.mysterious.StickerContentActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class UnifiedAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final StickerContentActivity.StickerAdapter.AdViewHolder adHolder;
    public final StickerContentActivity.StickerItem adSlot;

    public UnifiedAdLoadedListener(StickerContentActivity.StickerAdapter.AdViewHolder adViewHolder, StickerContentActivity.StickerItem stickerItem) {
        adHolder = adViewHolder;
        adSlot = stickerItem;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The ad is stored on the item first, so it stays available even when the holder has moved
        // on to another item.
        adSlot.nativeAd = unifiedNativeAd;
        // only bind if the holder still shows this slot
        if (adSlot == adHolder.item) {
            adHolder.bindNativeAd(unifiedNativeAd);
        }
    }
}
