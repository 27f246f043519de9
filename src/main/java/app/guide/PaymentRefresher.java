/*
 * Polls a settings guide dialog every 500 ms. Each pass switches the two step controls, the arrow
 * icon and the texts according to whether the keyboard is enabled and selected, and dismisses the
 * dialog once a purchase is active. Polling stops when the dialog is no longer added or its
 * attemptCount is positive.
 */
package app.guide;

import com.prinerex.mysterious.R;

import app.util.AppUtils;
import billing.BillingManager;

public class PaymentRefresher implements Runnable {
    public final SettingGuideDialog dialog;

    @Override
    public void run() {
        // Returning here skips the repost, which ends the polling loop.
        if (!dialog.isAdded()) {
            return;
        }
        if (dialog.attemptCount > 0) {
            return;
        }
        // The second step needs all three conditions: the dialog is waiting on the picker, and the
        // keyboard is both enabled and selected. Otherwise the first step stays active.
        if (dialog.pendingPicker && AppUtils.isKeyboardEnabled() && AppUtils.isKeyboardSelected()) {
            dialog.firstStep.setEnabled(false);
            dialog.secondStep.setEnabled(true);
            dialog.arrowIcon.setImageResource(R.mipmap.check_fill);
            dialog.titleText.setText(R.string.payment_41);
            dialog.subtitleText.setText(R.string.payment_42);
            AppUtils.styleTitle(dialog.titleText, true);
            if (BillingManager.getInstance().hasActivePurchases()) {
                dialog.dismissSafely();
            }
        } else {
            dialog.arrowIcon.setImageResource(R.mipmap.guide_button_right);
            dialog.firstStep.setEnabled(true);
            dialog.secondStep.setEnabled(false);
        }
        // Reposts itself, so this runs every 500 ms until removal, detach or an attempt stops it.
        dialog.handler.postDelayed(this, 500L);
    }

    public PaymentRefresher(SettingGuideDialog settingGuideDialog) {
        dialog = settingGuideDialog;
    }
}
