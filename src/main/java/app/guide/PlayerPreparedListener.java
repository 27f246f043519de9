package app.guide;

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
                // 3 = MEDIA_INFO_VIDEO_RENDERING_START
                if (what == 3) {
                    // Color 0 is fully transparent, so the view's background is cleared only once
                    // real frames are drawn.
                    payment.videoView.setBackgroundColor(0);
                    return true;
                }
                // Every info event is reported as handled, not just rendering start.
                return true;
            }
        });
    }
}
