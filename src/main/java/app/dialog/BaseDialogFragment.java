/*
 * Base DialogFragment that inflates a layout given by resource ID, shows itself on the activity
 * tracked by ActivityTracker and sizes its window when started. A dismissal requested while the
 * fragment is not resumed is queued in pendingActions and runs on the next onResume. Layout IDs,
 * button IDs and the item lists are saved to and restored from the instance state bundle.
 * Registered dismiss listeners run after each dismiss, and subclasses adjust window parameters
 * through configureWindow.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.lifecycle.ActivityTracker;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because the constructor takes the layout ID. Subclasses
 * supply no-argument constructors, and onCreate restores the ID from saved state.
 */
@SuppressLint("ValidFragment")
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public boolean showCloseButton = false;
    public int leftButtonId = 0;
    public int rightButtonId = 0;
    public int backgroundId = 0;
    public int buttonId = 0;

    public List<Button> buttons;
    public List<DialogInterface.OnDismissListener> dismissListeners;

    public int layoutId;
    /**
     * Actions waiting until the fragment is next resumed; onResume drains them in order.
     */
    public LinkedList<Runnable> pendingActions = new LinkedList<Runnable>();
    public ArrayList<String> items;
    public ArrayList<Integer> values;
    public ArrayList<Integer> itemIds;

    public BaseDialogFragment(int resId) {
        layoutId = resId;
        setCancelable(true);
        setStyle(STYLE_NORMAL, R.style.BaseDialog);
    }

    public void dismissSafely() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs, since a queued dismissal may fire after the
                // fragment was detached or while it is already being removed.
                if (!isDetached() && !isRemoving()) {
                    if (getFragmentManager() != null)
                        dismissAllowingStateLoss();
                }
            }
        };
        // The task runs at once only when the fragment is resumed. Otherwise it waits for
        // onResume, so a dialog that is never resumed again keeps it queued.
        if (isResumed()) {
            task.run();
        } else {
            pendingActions.add(task);
        }
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) MySteriousApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, read through the application context rather than
        // the dialog's activity.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Shows the dialog only when the tracked current activity is a FragmentActivity and this dialog
     * is not visible. Returns true only if show() returned without throwing; any exception is
     * swallowed and yields false.
     */
    public boolean showIfHidden() {
        boolean show = false;
        Activity activity = ActivityTracker.instance.getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            try {
                if (!isVisible()) {
                    show(fm, "");
                    show = true;
                }
            } catch (Exception e) {
            }
        }
        return show;
    }

    public void addDismissListener(DialogInterface.OnDismissListener listener) {
        if (dismissListeners == null)
            dismissListeners = new ArrayList<DialogInterface.OnDismissListener>();
        // Null listeners are ignored; a listener added twice is called twice.
        if (listener != null)
            dismissListeners.add(listener);
    }

    //subclass override this method and make modification to make individual window params
    public void configureWindow(WindowManager.LayoutParams lp) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }


    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            // A button click dismisses only when a button list has been set; clicks on other views
            // are ignored here.
            if (buttons == null) {
                return;
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int resId = savedInstanceState.getInt("resid");
            // Zero means no ID was saved, so the constructor's layout ID is kept.
            if (resId != 0) {
                this.layoutId = resId;
            }
            // Keys must match those written in onSaveInstanceState; a missing key reads as false,
            // 0 or null.
            showCloseButton = savedInstanceState.getBoolean("closebtn");
            leftButtonId = savedInstanceState.getInt("leftbtnid");
            rightButtonId = savedInstanceState.getInt("rightbtnid");
            backgroundId = savedInstanceState.getInt("bgid");
            buttonId = savedInstanceState.getInt("btnid");
            items = savedInstanceState.getStringArrayList("list");
            values = savedInstanceState.getIntegerArrayList("hehe");
            itemIds = savedInstanceState.getIntegerArrayList("ids");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layoutId, container, false);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListeners == null) {
            return;
        }
        // Listeners run after the fragment's own dismiss handling, in the order they were added.
        Iterator<DialogInterface.OnDismissListener> iterator = dismissListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Runnable r;
        // Each action is removed before it runs, so it runs at most once.
        while ((r = pendingActions.poll()) != null)
            r.run();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists may be null; they are stored as null and onCreate reads them back as null.
        outState.putInt("resid", layoutId);
        outState.putBoolean("closebtn", showCloseButton);
        outState.putInt("leftbtnid", leftButtonId);
        outState.putInt("rightbtnid", rightButtonId);
        outState.putInt("bgid", backgroundId);
        outState.putInt("btnid", buttonId);
        outState.putStringArrayList("list", items);
        outState.putIntegerArrayList("hehe", values);
        outState.putIntegerArrayList("ids", itemIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Dialog d = getDialog();
        if (d != null) {
            Window w = d.getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams lp = w.getAttributes();
            // The defaults are a content-sized, centered window with the background dimmed to 80%.
            // configureWindow runs last, so subclasses can override any of these before they are
            // applied.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            lp.dimAmount = 0.8f;
            configureWindow(lp);
            w.setAttributes(lp);
        }
        // Window attributes are set before super.onStart shows the dialog.
        super.onStart();
    }
}
