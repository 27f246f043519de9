/*
 * Checks a set of runtime permissions and, if any are missing, asks the system for them,
 * optionally after a rationale dialog. Callbacks wait in a shared map keyed by the short names of
 * the permissions. onPermissionsResult must be fed the system's answer; it removes the matching
 * callback and runs it 300 ms later through ThreadRunner. When every permission is already
 * granted, the callback is posted at once with the checked results.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.HashMap;

import app.lifecycle.ActivityTracker;
import com.app.core.async.ThreadRunner;

public class PermissionRequester {
    /**
     * Guarded by synchronizing on the map itself. There is one entry per permission set, so a
     * second request for the same set replaces the earlier callback, which then never runs.
     */
    public static HashMap<String, PermissionResultCallback> pendingRequests = new HashMap<>();

    public interface PermissionResultCallback {
        void onPermissionsResult(String[] permissions, int[] grantResults);
    }

    /**
     * Returns false only when no activity is current, and then the callback is never called.
     * Otherwise it returns true, whether the answer comes now or later.
     */
    public static boolean requestPermissions(final String[] permissions, String rationaleTitle, String rationaleMessage, final PermissionResultCallback callback) {
        final Activity activity = ActivityTracker.instance.getCurrentActivity();
        if (activity == null) {
            return false;
        }
        MySteriousApplication context = MySteriousApplication.instance;
        final int[] results = new int[permissions.length];
        boolean allGranted = true;
        boolean shouldShowRationale = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            results[i] = ContextCompat.checkSelfPermission(context, permission);
            // Any denial forces a request.
            if (results[i] == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                // The rationale check only runs for denied permissions. One such permission is
                // enough to show the dialog for the whole set.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    shouldShowRationale = true;
                }
            }
        }
        if (allGranted) {
            // Posted rather than called directly, so the callback runs through ThreadRunner even
            // when nothing needs to be requested.
            ThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onPermissionsResult(permissions, results);
                }
            });
            return true;
        }
        synchronized (pendingRequests) {
            // Stored before the request starts, so the key already exists when the system's answer
            // arrives.
            pendingRequests.put(toSimpleNames(permissions), callback);
        }
        // An empty message skips the dialog even when the system advises a rationale.
        if (shouldShowRationale && !TextUtils.isEmpty(rationaleMessage)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(rationaleTitle);
            builder.setMessage(rationaleMessage);
            // The dialog can't be cancelled, so OK is the only way out, and OK always leads to the
            // system request.
            builder.setCancelable(false);
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both paths use request code 1003. Results are matched by permission names,
                    // not by this code.
                    ActivityCompat.requestPermissions(activity, permissions, 1003);
                }
            };
            builder.setPositiveButton(R.string.ok, okListener);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 1003);
        }
        return true;
    }

    // Builds a key from the last dot-separated segment of each permission name.
    public static String toSimpleNames(String[] permissionNames) {
        if (permissionNames != null && permissionNames.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : permissionNames) {
                if (!TextUtils.isEmpty(str)) {
                    String[] split = str.split("\\.");
                    if (!(split == null || split.length == 0)) {
                        sb.append(split[split.length - 1]);
                    }
                }
            }
            // Example: android.permission.READ_EXTERNAL_STORAGE and
            // android.permission.WRITE_EXTERNAL_STORAGE give
            // READ_EXTERNAL_STORAGEWRITE_EXTERNAL_STORAGE. The same names in the other order give
            // a different key, and a null or empty array gives "".
            return sb.toString();
        }
        return "";
    }

    public static void onPermissionsResult(final String[] permissions, final int[] grantResults) {
        synchronized (pendingRequests) {
            // Results for a set with no waiting callback are dropped.
            if (pendingRequests.size() == 0) {
                return;
            }
            final PermissionResultCallback remove = pendingRequests.remove(toSimpleNames(permissions));
            if (remove == null) {
                return;
            }
            // The lock is held only while posting. The callback itself runs later, outside the
            // lock.
            ThreadRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove.onPermissionsResult(permissions, grantResults);
                }
            }, 300L);
        }
    }
}
