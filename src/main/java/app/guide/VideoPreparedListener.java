package app.guide;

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
        // The info listener is installed only after the player is prepared.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mediaPlayer, final int n, final int n2) {
                // clear the placeholder background once video rendering starts
                if (n == 3) {
                    // Color 0 is fully transparent.
                    VideoPreparedListener.this.video.setBackgroundColor(0);
                }
                // Returns true for every info code, so each one is reported as handled.
                return true;
            }
        });
    }
}
