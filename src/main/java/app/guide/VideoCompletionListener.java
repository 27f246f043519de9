/*
 * Completion listener that calls start on the stored VideoView whenever playback ends, so the
 * video loops; the GuideActivity argument is accepted but not kept.
 */
package app.guide;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.prinerex.mysterious.GuideActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoView video;

    public VideoCompletionListener(final GuideActivity activity, final VideoView video) {
        this.video = video;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.video.start();
    }
}
