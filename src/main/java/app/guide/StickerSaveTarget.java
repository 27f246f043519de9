/*
 * Glide target that receives one loaded bitmap for item index and saves it under a timestamped
 * name. Each save raises the shared activity counter. Once the counter reaches the adapter's item
 * count, a success toast is shown.
 */
package app.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prinerex.mysterious.R;
import com.prinerex.mysterious.StickerContentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickerSaveTarget extends CustomTarget {
    public final StickerContentActivity sticker;
    public final int index;

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    public StickerSaveTarget(StickerContentActivity sticker, int index) {
        this.sticker = sticker;
        this.index = index;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        // The timestamp only goes down to seconds, so the index is appended to give images saved
        // within the same second different names.
        String fileName = new SimpleDateFormat("yyyy-MM-dd-HHmm-ss").format(new Date()) + this.index + ".JPEG";
        sticker.savedCount++;
        sticker.saveBitmap(bitmap, fileName);
        // Any callback that finds the counter at or above the item count shows the toast.
        if (sticker.savedCount >= sticker.adapter.items.size()) {
            Toast.makeText(this.sticker, R.string.success, Toast.LENGTH_SHORT).show();
        }
    }
}
