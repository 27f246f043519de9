/*
 * Once the video is prepared, registers an info listener on the player that makes the activity's
 * video view background transparent when the first video frame renders.
 */
package app.guide;

import android.graphics.Color;
import android.media.MediaPlayer;

import com.prinerex.mysterious.PaymentActivity;

public class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PaymentActivity payment;

    public PlayerPreparedListener(PaymentActivity paymentActivity) {
        payment = paymentActivity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The view's background is cleared only once real frames are drawn.
                    payment.videoView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                // Every info event is reported as handled, but only the rendering-start event
                // changes anything.
                return true;
            }
        });
    }
}
