/*
 * Update listener that shifts both of FontGuideDialog's icons up and to the right by the animated
 * value times a 15 dp offset, so each 0 to 1 to 0 cycle moves them out and back.
 */
package app.guide;

import android.animation.ValueAnimator;

import app.util.AppUtils;

public class FontGuideAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final FontGuideDialog dialog;
    public float offset;

    public FontGuideAnimator(final FontGuideDialog dialog) {
        this.dialog = dialog;
        offset = AppUtils.dpToPx(15.0f);
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        if (!this.dialog.isAdded()) {
            valueAnimator.cancel();
        }
        // Both icons receive the same shift, but the dialog shows only one of them at a time, so
        // the motion is always on the visible icon.
        final float floatValue = (float)valueAnimator.getAnimatedValue();
        this.dialog.pendingIcon.setTranslationX(this.offset * floatValue);
        this.dialog.doneIcon.setTranslationX(this.offset * floatValue);
        this.dialog.doneIcon.setTranslationY(-this.offset * floatValue);
        this.dialog.pendingIcon.setTranslationY(-this.offset * floatValue);
    }
}
