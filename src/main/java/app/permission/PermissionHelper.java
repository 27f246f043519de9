/*
 * Requests both external storage permissions through PermissionRequester and reduces the
 * per-permission results to one yes or no for the caller. On refusal it also shows an alert over
 * the current activity. showDialog builds that alert with a single OK button.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;

import app.lifecycle.ActivityTracker;

public class PermissionHelper {
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static void showDialog(String title, String message, boolean closeAfter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker.instance.getCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new NoOpClickListener(closeAfter));
        builder.show();
    }

    /**
     * callback may be null. A refusal still shows the dialog either way.
     */
    public static void requestStoragePermission(final PermissionCallback callback) {
        final Context context = MySteriousApplication.instance;
        PermissionRequester.PermissionResultCallback resultCallback = new PermissionRequester.PermissionResultCallback() {
            @Override
            public void onPermissionsResult(String[] permissions, int[] grantResults) {
                // Success needs both permissions.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(false);
                }
                // Shown after the callback has already been told false.
                PermissionHelper.showDialog(context.getString(R.string.permission_2), context.getString(R.string.permission_1), true);
            }
        };
        // The rationale title is empty and the message is reused as the rationale text. If no
        // activity is current, requestPermissions returns false, and neither the callback nor the
        // dialog runs.
        PermissionRequester.requestPermissions(STORAGE_PERMISSIONS, "", context.getString(R.string.permission_1), resultCallback);
    }
}
