/*
 * Dialog that offers a purchase to remove ads. Tapping the linearLayout view starts a
 * BillingManager purchase from the current activity. View, click and purchase events are logged,
 * and the dialog dismisses once the purchase task completes, whether or not it succeeded.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.AppUtils;

import billing.BillingManager;
import app.lifecycle.ActivityTracker;
import com.app.core.async.Task;

import c.a.a.a.h;

import com.prinerex.mysterious.R;

import java.util.List;

public class RemoveAdDialog extends BaseDialogFragment {

    public RemoveAdDialog() {
        super(R.layout.dialog_remove_ad);
    }

    @Override
    public void onClick(View v) {
        // The base handler dismisses only for Button views, and only when a button list is set.
        super.onClick(v);
        if (v.getId() == R.id.linearLayout) {
            AppUtils.logEvent("remove_ad_click");
            BillingManager.getInstance().purchase(ActivityTracker.instance.getCurrentActivity(), "com.hellofont.year").addCallback(new Task.Callback<List<h>>() {
                @Override
                public void onComplete(Task<List<h>> t) {
                    if (t.isSuccessful()) {
                        AppUtils.logEvent("remove_ad_purchase");
                    }
                    // dismissSafely waits for onResume if the dialog is paused when the purchase
                    // task completes.
                    dismissSafely();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This replaces the base class's onCreateView rather than calling it; only the
        // linearLayout view gets the click listener.
        View root = inflater.inflate(layoutId, container, false);
        root.findViewById(R.id.linearLayout).setOnClickListener(this);
        AppUtils.styleTitle((TextView) root.findViewById(R.id.textView), true);
        AppUtils.logEvent("remove_ad_view");
        return root;
    }

    /**
     * Width is 90% of the screen, e.g. 1080 px gives 972 px. The height matches the parent.
     */
    @Override
    public void configureWindow(WindowManager.LayoutParams lp) {
        lp.width = (int) (getScreenWidth() * 0.9);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

}
