/*
 * Update listener that slides a guide's arrow diagonally up and to the right in proportion to the
 * animated value. It cancels the animation once the guide leaves the window.
 */
package ui.animation;

import android.animation.ValueAnimator;

import app.util.AppUtils;

import com.prinerex.mysterious.fragment.FontGuide;

public class GuideAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final FontGuide guide;
    public float offset;

    public GuideAnimationListener(FontGuide guide) {
        this.guide = guide;
        // The largest shift on each axis, taken from AppUtils.dpToPx(15).
        offset = AppUtils.dpToPx(15.0F);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Cancelling does not return, so this frame's translation is still applied.
        if (!guide.isAttachedToWindow()) {
            // cancel once the guide is detached.
            animation.cancel();
        }

        // The animator must produce Float values. For example, with offset 30 and a value of 0.5,
        // the arrow moves 15 right and 15 up.
        float offsetRatio = (Float)animation.getAnimatedValue();
        guide.arrow.setTranslationX(offsetRatio * offset);
        guide.arrow.setTranslationY(-offsetRatio * offset);
    }
}
