/*
 * Prepared listener that, once the player is ready, installs an info listener; that listener makes
 * the VideoView background transparent when the first video frame renders. The activity argument
 * is not kept.
 */
package app.guide;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.prinerex.mysterious.GuideActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView video;

    public VideoPreparedListener(final GuideActivity activity, final VideoView video) {
        this.video = video;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
                // clear the placeholder background once video rendering starts
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    VideoPreparedListener.this.video.setBackgroundColor(Color.TRANSPARENT);
                }
                // Returns true for every info event, including the ones it ignores.
                return true;
            }
        });
    }
}
