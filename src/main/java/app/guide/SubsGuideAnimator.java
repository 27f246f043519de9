/*
 * Update listener that shifts SubsGuideDialog's icon up and to the right by the animated value
 * times a 15 dp offset; for example, a value of 0.5 moves it half that distance each way.
 */
package app.guide;

import android.animation.ValueAnimator;

import app.util.AppUtils;

public class SubsGuideAnimator implements ValueAnimator.AnimatorUpdateListener {
    public float offset;
    public final SubsGuideDialog dialog;

    public SubsGuideAnimator(final SubsGuideDialog dialog) {
        this.dialog = dialog;
        this.offset = AppUtils.dpToPx(15.0f);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        if (!this.dialog.isAdded()) {
            valueAnimator.cancel();
        }
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        this.dialog.icon.setTranslationX(this.offset * floatValue);
        this.dialog.icon.setTranslationY(-this.offset * floatValue);
    }
}
