/*
 * Error listener that keeps no state; onError returns false for every error, so this listener
 * reports nothing as handled.
 */
package app.guide;

import android.media.MediaPlayer;

import com.prinerex.mysterious.GuideActivity;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public VideoErrorListener(final GuideActivity guideActivity) {
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        return false;
    }
}
