/*
 * Full-screen dialog that logs a view event and styles its title. A tap on R.id.linearLayout
 * starts a purchase through BillingManager, and the dialog closes itself once the Task callback
 * reports, whatever the outcome. An infinite ValueAnimator feeds SubsGuideAnimator, which moves
 * icon on each frame. FontGuideDialog opens this dialog and closes itself when this one is
 * dismissed.
 */
package app.guide;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerex.mysterious.R;

import java.util.List;

import billing.BillingManager;
import app.dialog.BaseDialogFragment;
import com.app.core.async.Task;
import app.lifecycle.ActivityTracker;
import app.util.AppUtils;

public class SubsGuideDialog extends BaseDialogFragment {
    public ImageView icon;

    public SubsGuideDialog() {
        super(R.layout.dialog_guide_subs);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(this.layoutId, viewGroup, false);
        // Must be assigned before the animator below starts, because SubsGuideAnimator reads it on
        // the first frame.
        this.icon = inflate.findViewById(R.id.imageView8);
        AppUtils.logEvent("guide_page_view");
        final TextView title = inflate.findViewById(R.id.textView4);
        AppUtils.styleTitle(title, true);
        inflate.findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppUtils.logEvent("guide_page_click");
                // The purchase launches on ActivityTracker's current activity, and the dialog
                // stays up until the callback runs.
                BillingManager.getInstance().purchase(ActivityTracker.instance.getCurrentActivity(), "com.hellofont.year").addCallback(new Task.Callback<List<c.a.a.a.h>>() {
                    @Override
                    public void onComplete(final Task<List<c.a.a.a.h>> task) {
                        if (task.isSuccessful()) {
                            AppUtils.logEvent("guide_page_purchase");
                        }
                        // Dismisses on success and on failure alike; only success adds the
                        // guide_page_purchase event, and no subscription check happens here.
                        SubsGuideDialog.this.dismissSafely();
                    }
                });
            }
        });
        // Runs 0 to 1 to 0 in 1200 ms, restarting forever. SubsGuideAnimator cancels it once the
        // dialog is dismissed or detached.
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200L);
        animator.addUpdateListener(new SubsGuideAnimator(this));
        animator.start();
        return inflate;
    }

    @Override
    public void configureWindow(final WindowManager.LayoutParams layoutParams) {
        // Both sides match the parent, so the window covers the whole screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }
}
