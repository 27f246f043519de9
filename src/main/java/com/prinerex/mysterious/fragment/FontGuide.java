/*
 * A full-screen overlay that highlights one target view through a HollowView and points at it with
 * a pulsing arrow. Every constructor calls init, which inflates the layout and makes a click on
 * the highlighted area open a FontGuideDialog. Dismissing that dialog calls the
 * OnGuideCompleteListener, if one is set. The pulse animator is rebuilt each time the view is
 * attached to a window. setTarget places the highlight and the arrow after the target has been
 * laid out.
 */
package com.prinerex.mysterious.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.AppUtils;

import app.guide.FontGuideDialog;
import ui.animation.GuideAnimationListener;
import app.dialog.BaseDialogFragment;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;
import com.prinerex.mysterious.widget.HollowView;

public class FontGuide extends FrameLayout {
    public HollowView hollowView;
    public ImageView arrow;
    /**
     * Held so that a later attach can cancel the previous loop before starting a new one.
     */
    public ValueAnimator animator;
    /**
     * Null until setOnGuideCompleteListener is called. While it is null, dismissing the dialog
     * notifies nobody.
     */
    public OnGuideCompleteListener guideListener;

    public FontGuide(Context context) {
        super(context);
        init(context);
    }


    public FontGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public FontGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    public FontGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new animator is made on every attach, and the old one is cancelled first so that two
        // loops never drive the view at once.
        if (animator != null) {
            animator.cancel();
        }

        // Goes 0 to 1 and back to 0 within each 1200 ms cycle and repeats forever, so each restart
        // begins at 0, where the previous cycle ended.
        animator = ValueAnimator.ofFloat(0, 1, 0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200);
        animator.addUpdateListener(new GuideAnimationListener(this));
        animator.start();
    }

    public void init(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.font_guide_fragment, this, true);
        arrow = findViewById(R.id.arrow);
        hollowView = findViewById(R.id.hollow_view);

        hollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, and the completion listener fires only
                // when that dialog is dismissed.
                BaseDialogFragment guideDialog = new FontGuideDialog();
                guideDialog.addDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (guideListener != null) {
                            guideListener.onComplete();
                        }
                    }
                });

                guideDialog.showIfHidden();
            }
        });
    }

    public void setOnGuideCompleteListener(OnGuideCompleteListener listener) {
        guideListener = listener;
    }

    public void setTarget(final View target) {
        // Posting delays the work until the target has been laid out, when its window position and
        // height are set.
        target.post(new Runnable() {
            @Override
            public void run() {

                int[] pos = new int[2];
                target.getLocationInWindow(pos);

                Resources resources = MySteriousApplication.instance.getResources();
                // The status bar height comes from the platform's status_bar_height dimension,
                // looked up by name.
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

                float statusBarHeight = resources.getDimensionPixelSize(resourceId);


                hollowView.showAt(target, AppUtils.dpToPx(6));
                LayoutParams params = (LayoutParams) arrow.getLayoutParams();
                params.rightMargin = pos[0] + AppUtils.dpToPx(80);
                // For example, a target at window y 300 with height 100, a 24 px status bar and
                // dpToPx(10) returning 30 gives topMargin 300 - 24 + 100 - 30 = 346.
                params.topMargin = (int) (pos[1] - statusBarHeight + target.getHeight() - AppUtils.dpToPx(10));
                arrow.setLayoutParams(params);
            }
        });

    }

    public interface OnGuideCompleteListener {

        void onComplete();
    }
}
