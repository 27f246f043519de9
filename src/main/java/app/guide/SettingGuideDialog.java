/*
 * Non-cancelable, bottom-anchored guide that walks the user through enabling and then selecting an
 * input method, and then offers a purchase. firstStep and secondStep act as a two-step wizard, and
 * each code path enables one and disables the other together. attemptCount (taps on an enabled
 * secondStep) and pendingPicker (set by a tap on firstStep) decide what firstStep and onResume do.
 * A DemoPagerAdapter auto-scrolls a pager; onPause removes its runnable and onResume posts it
 * again. The close button appears only after three seconds.
 */
package app.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.List;

import billing.BillingManager;
import app.dialog.BaseDialogFragment;
import com.app.core.async.Task;
import app.lifecycle.ActivityTracker;
import app.util.AppUtils;

public class SettingGuideDialog extends BaseDialogFragment {
    /**
     * The dialog reads and writes this adapter's autoScrollPaused, handler and autoScrollRunnable
     * fields directly in onPause and onResume.
     */
    public DemoPagerAdapter pager;
    public Handler handler;
    /**
     * Set on every firstStep tap and cleared only in onResume, just before that method schedules
     * the input method picker.
     */
    public boolean pendingPicker;
    /**
     * Counts purchase taps. Once it is above zero, firstStep jumps straight to the purchase step.
     * Example: the first failed purchase sets it to 1 and resets the wizard; the second failure
     * sets it to 2 and closes the dialog.
     */
    public int attemptCount;
    public View firstStep;
    public View secondStep;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView arrowIcon;

    public SettingGuideDialog() {
        super(R.layout.dialog_guide_setting);
        // new Handler() binds to the looper of the thread that builds the dialog, so everything
        // posted to it later runs on that thread.
        this.handler = new Handler();
        this.attemptCount = 0;
        // Back presses and outside taps cannot close the dialog, so only the close button or the
        // purchase flow can.
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(this.layoutId, viewGroup, false);
        this.firstStep = inflate.findViewById(R.id.linearLayout);
        this.secondStep = inflate.findViewById(R.id.textView31);
        this.arrowIcon = inflate.findViewById(R.id.arrow_image);
        this.titleText = inflate.findViewById(R.id.textView34);
        this.subtitleText = inflate.findViewById(R.id.textView32);
        final ViewPager viewPager = inflate.findViewById(R.id.view_pager);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Each side margin is one sixth of the screen width (0.5 / 3); for example, a width of
        // 1080 gives 180 per side and leaves the pager the middle two thirds.
        layoutParams.leftMargin = (int) (this.getScreenWidth() * 0.5f / 3.0f);
        layoutParams.rightMargin = (int) (this.getScreenWidth() * 0.5f / 3.0f);
        this.pager = new DemoPagerAdapter(viewPager);
        final FrameLayout frameLayout = inflate.findViewById(R.id.viewPager);
        // The cast requires this FrameLayout's parent to be a ConstraintLayout; otherwise it
        // throws ClassCastException.
        final ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) frameLayout.getLayoutParams();
        // Height is 20% of the default display height; for example, 2000 gives 400.
        layoutParams2.height = (int) (((WindowManager) MySteriousApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 0.2f);
        frameLayout.setLayoutParams(layoutParams2);
        // INVISIBLE keeps the button's space in the layout. It becomes visible through the root
        // view's queue after 3000 ms, and because the dialog is not cancelable, it cannot be
        // closed this way before then.
        inflate.findViewById(R.id.close).setVisibility(View.INVISIBLE);
        inflate.postDelayed(new Runnable() {
            @Override
            public void run() {
                inflate.findViewById(R.id.close).setVisibility(View.VISIBLE);
            }
        }, 3000L);
        inflate.findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SettingGuideDialog.this.dismissSafely();
            }
        });
        AppUtils.logEvent("view3");
        this.titleText.setText(R.string.payment_39);
        this.subtitleText.setText(R.string.payment_40);
        // The branches are checked in order. After any purchase attempt, the tap moves straight to
        // the purchase step with new texts. Otherwise it opens input method settings if the
        // keyboard is not enabled, shows the picker if it is enabled but not selected, and only
        // when both hold does it mark the step done and enable secondStep.
        this.firstStep.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Set before any branch runs, so onResume can offer the picker after the user
                // returns from settings.
                SettingGuideDialog.this.pendingPicker = true;
                if (SettingGuideDialog.this.attemptCount > 0) {
                    AppUtils.logEvent("view4");
                    SettingGuideDialog.this.firstStep.setEnabled(false);
                    SettingGuideDialog.this.secondStep.setEnabled(true);
                    SettingGuideDialog.this.arrowIcon.setImageResource(R.mipmap.check_fill);
                    SettingGuideDialog.this.titleText.setText(R.string.payment_41);
                    SettingGuideDialog.this.subtitleText.setText(R.string.payment_42);
                    AppUtils.styleTitle(SettingGuideDialog.this.titleText, true);
                } else if (!AppUtils.isKeyboardEnabled()) {
                    SettingGuideDialog.this.arrowIcon.setImageResource(R.mipmap.guide_button_right);
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    ActivityTracker.instance.startActivity(null, intent);
                } else if (!AppUtils.isKeyboardSelected()) {
                    SettingGuideDialog.this.arrowIcon.setImageResource(R.mipmap.guide_button_right);
                    ((InputMethodManager) MySteriousApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                } else {
                    SettingGuideDialog.this.arrowIcon.setImageResource(R.mipmap.check_fill);
                    SettingGuideDialog.this.firstStep.setEnabled(false);
                    SettingGuideDialog.this.secondStep.setEnabled(true);
                }
            }
        });
        this.secondStep.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A tap while the step is disabled neither increases attemptCount nor starts a
                // purchase.
                if (!view.isEnabled()) {
                    return;
                }
                // The counter is incremented before the purchase starts, so the callback already
                // sees this attempt's number.
                ++SettingGuideDialog.this.attemptCount;
                AppUtils.logEvent("start_trial3_click");
                BillingManager.getInstance().purchase(ActivityTracker.instance.getCurrentActivity(), "com.hellofont.year").addCallback(new Task.Callback<List<c.a.a.a.h>>() {
                    @Override
                    public void onComplete(final Task<List<c.a.a.a.h>> task) {
                        if (task.isSuccessful()) {
                            AppUtils.logEvent("start_trial3");
                        } else {
                            // On failure the wizard returns to step one with its original texts
                            // and logs view3 again; from the second attempt on, the dialog also
                            // closes.
                            AppUtils.logEvent("view3");
                            SettingGuideDialog.this.arrowIcon.setImageResource(R.mipmap.guide_button_right);
                            SettingGuideDialog.this.firstStep.setEnabled(true);
                            SettingGuideDialog.this.secondStep.setEnabled(false);
                            SettingGuideDialog.this.titleText.setText(R.string.payment_39);
                            SettingGuideDialog.this.subtitleText.setText(R.string.payment_40);
                            AppUtils.styleTitle(SettingGuideDialog.this.titleText, true);
                            if (SettingGuideDialog.this.attemptCount >= 2) {
                                SettingGuideDialog.this.dismissSafely();
                            }
                        }
                        // Checked after both outcomes; if the user is subscribed, an alert on the
                        // current activity confirms it, and its OK button closes this dialog.
                        if (BillingManager.getInstance().isSubscribed()) {
                            final AlertDialog.Builder googleRecoveredDialog = new AlertDialog.Builder(ActivityTracker.instance.getCurrentActivity());
                            googleRecoveredDialog.setTitle(R.string.google_title);
                            googleRecoveredDialog.setMessage(R.string.google_recovered);
                            googleRecoveredDialog.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    SettingGuideDialog.this.dismissSafely();
                                }
                            });
                            googleRecoveredDialog.show();
                        } else if (BillingManager.getInstance().isSubscribed()) {
                            SettingGuideDialog.this.dismissSafely();
                        }
                    }
                });
            }
        });
        // PaymentRefresher receives this dialog and is posted once to handler each time the view
        // is created.
        final PaymentRefresher paymentRefresher = new PaymentRefresher(this);
        this.handler.post(paymentRefresher);
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the pause flag, drops any pending scroll step and nulls the runnable, which tells
        // onResume to rebuild and post it again.
        final DemoPagerAdapter adapter = this.pager;
        adapter.autoScrollPaused = true;
        adapter.handler.removeCallbacks(adapter.autoScrollRunnable);
        adapter.autoScrollRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final DemoPagerAdapter adapter = this.pager;
        // Restarts only an auto-scroll that onPause stopped; the first new step runs 2800 ms after
        // resume.
        if (adapter.autoScrollPaused) {
            adapter.autoScrollPaused = false;
            if (adapter.autoScrollRunnable == null) {
                adapter.autoScrollRunnable = new AutoScrollTask(adapter);
            }
            adapter.handler.postDelayed(adapter.autoScrollRunnable, 2800L);
        }
        // after returning from the input method settings, offer the picker once
        if (this.attemptCount > 0) {
            return;
        }
        if (!this.pendingPicker) {
            return;
        }
        // The picker is offered only when the keyboard is enabled but not yet selected; in every
        // other case pendingPicker stays set, so a later resume can try again.
        if (!AppUtils.isKeyboardEnabled()) {
            return;
        }
        if (AppUtils.isKeyboardSelected()) {
            return;
        }
        // Cleared before the post, so each firstStep tap produces at most one picker from
        // onResume.
        this.pendingPicker = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) MySteriousApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
            }
        }, 500L);
    }

    @Override
    public void configureWindow(final WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
    }
}
