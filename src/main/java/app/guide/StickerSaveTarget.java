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

/**
 * One Glide target per sticker being saved. The index keeps file names distinct when several saves
 * land in the same second.
 */
public class StickerSaveTarget extends CustomTarget {
    public final StickerContentActivity sticker;
    public final int index;

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    public StickerSaveTarget(StickerContentActivity stickerContentActivity, int i) {
        this.sticker = stickerContentActivity;
        this.index = i;
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {
        Bitmap bitmap = (Bitmap) obj;
        // The name is the time to the second, then the index, then ".JPEG".
        String str = new SimpleDateFormat("yyyy-MM-dd-HHmm-ss").format(new Date()) + this.index + ".JPEG";
        StickerContentActivity stickerContentActivity = this.sticker;
        // Counts finished saves on the activity. It is bumped before saving, so a failed save
        // still counts.
        stickerContentActivity.savedCount++;
        stickerContentActivity.saveBitmap(bitmap, str);
        StickerContentActivity stickerContentActivity2 = this.sticker;
        // Fires once the count reaches the adapter's item count. Nothing here resets it for a
        // later batch.
        if (stickerContentActivity2.savedCount >= stickerContentActivity2.adapter.items.size()) {
            Toast.makeText(this.sticker, R.string.success, Toast.LENGTH_SHORT).show();
        }
    }
}
