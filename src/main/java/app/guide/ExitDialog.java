/*
 * Shows a full-screen, dimmed dialog with three tappable areas: two of them only dismiss it, and
 * the third starts a purchase through BillingManager. The purchase result arrives later in a Task
 * callback. That callback logs success, then checks the subscription state and either shows a
 * confirmation alert whose OK button dismisses this dialog, or dismisses it at once. emptyClicked
 * is the only state the dialog exposes, and it is set just before dismissSafely runs.
 */
package app.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prinerex.mysterious.R;

import java.util.List;

import billing.BillingManager;
import app.dialog.BaseDialogFragment;
import com.app.core.async.Task;
import app.lifecycle.ActivityTracker;
import app.util.AppUtils;

public class ExitDialog extends BaseDialogFragment {

    /**
     * Starts false and is set only by a tap on R.id.empty; the close button and the purchase flow
     * dismiss without touching it.
     */
    public boolean emptyClicked;

    public ExitDialog() {
        super(R.layout.dialog_exit_s);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Inflates the layoutId that the constructor handed to BaseDialogFragment, with
        // attachToRoot false, because the fragment attaches the view returned from onCreateView.
        View inflate = layoutInflater.inflate(this.layoutId, viewGroup, false);
        AppUtils.logEvent("view5");
        final TextView textView = inflate.findViewById(R.id.textView30);
        AppUtils.styleTitle(textView, true);
        inflate.findViewById(R.id.empty).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ExitDialog.this.emptyClicked = true;
                ExitDialog.this.dismissSafely();
            }
        });
        inflate.findViewById(R.id.close).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ExitDialog.this.dismissSafely();
            }
        });
        inflate.findViewById(R.id.linearLayout).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppUtils.logEvent("start_trial5_click");
                // The purchase launches on whichever activity ActivityTracker reports as current,
                // and this dialog stays open until the callback below decides how to close it.
                BillingManager.getInstance().purchase(ActivityTracker.instance.getCurrentActivity(), "com.hellofont.year").addCallback(new Task.Callback<List<c.a.a.a.h>>() {
                    @Override
                    public void onComplete(final Task<List<c.a.a.a.h>> task) {
                        if (task.isSuccessful()) {
                            AppUtils.logEvent("start_trial5");
                        }
                        // The subscription check runs whether or not the task succeeded, so an
                        // existing subscription still produces the alert after a failed purchase.
                        if (BillingManager.getInstance().isSubscribed()) {
                            // The alert is a separate dialog built on the current activity; this
                            // dialog closes only when its OK button is pressed.
                            final AlertDialog.Builder googleRecoveredDialog = new AlertDialog.Builder(ActivityTracker.instance.getCurrentActivity());
                            googleRecoveredDialog.setTitle(R.string.google_title);
                            googleRecoveredDialog.setMessage(R.string.google_recovered);
                            googleRecoveredDialog.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int n) {
                                    ExitDialog.this.dismissSafely();
                                }
                            });
                            googleRecoveredDialog.show();
                        } else {
                            ExitDialog.this.dismissSafely();
                        }
                    }
                });
            }
        });
        return inflate;
    }

    @Override
    public void configureWindow(final WindowManager.LayoutParams layoutParams) {
        // The window fills the screen; 0.8 dims what lies behind it strongly.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.8f;
    }
}
