/*
 * Ad listener that ignores the holder it is given, and whose click and load-failure callbacks do
 * nothing.
 */
package app.guide;

import com.prinerex.mysterious.StickerContentActivity;
import com.google.android.gms.ads.AdListener;

public class NativeAdListener extends AdListener {
    public NativeAdListener(StickerContentActivity.StickerAdapter.AdViewHolder adViewHolder) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
}
