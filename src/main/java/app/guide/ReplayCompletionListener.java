/*
 * Restarts the activity's video view each time playback completes, so the video plays in a loop.
 */
package app.guide;

import android.media.MediaPlayer;

import com.prinerex.mysterious.PaymentActivity;

public class ReplayCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PaymentActivity payment;

    public ReplayCompletionListener(PaymentActivity paymentActivity) {
        payment = paymentActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        payment.videoView.start();
    }
}
