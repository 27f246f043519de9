/*
 * Media player error listener that ignores the activity it is given. Returning false leaves each
 * error unhandled, so the player goes on to call its completion listener.
 */
package app.guide;

import android.media.MediaPlayer;

import com.prinerex.mysterious.PaymentActivity;

public class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public PlayerErrorListener(PaymentActivity paymentActivity) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
