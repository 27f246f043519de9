/*
 * Base screen that keeps the two ad managers in step with its own visibility and adds status bar
 * helpers. On pause it clears each manager's activityResumed flag. On resume it sets each flag and
 * runs every queued callback, the rewarded manager's first and then the interstitial one's.
 * Permission results with request code 1003 go to PermissionRequester, and all others go to the
 * normal fragment dispatch.
 */
package app.lifecycle;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ads.InterstitialAdManager;
import app.ads.RewardedAdManager;
import app.permission.PermissionRequester;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.SoftReference;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The collector may clear this soft reference, so each use checks both the reference and its
     * referent for null.
     */
    public static SoftReference<RewardedAdManager> adRef;

    /**
     * Pauses the rewarded ad with this activity and clears both managers' activityResumed flags,
     * so their results wait in their queues until an activity resumes.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adRef != null) {
            RewardedAdManager manager = adRef.get();
            if (manager != null) {
                manager.activityResumed = false;
                if (manager.rewardedAd != null) {
                    manager.rewardedAd.pause(this);
                }
            }
        }

        InterstitialAdManager.instance.activityResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adRef != null) {
            RewardedAdManager manager = adRef.get();
            if (manager != null) {
                manager.activityResumed = true;
                if (manager.rewardedAd != null) {
                    manager.rewardedAd.resume(this);
                }
                Runnable r;
                // Polls until the queue is empty, so callbacks added to it while earlier ones run
                // are also run in this pass.
                while (null != (r = manager.pendingCallbacks.poll())) {
                    r.run();
                }
            }
        }

        // Interstitial callbacks are released on every resume, whether or not a rewarded manager
        // exists.
        InterstitialAdManager.instance.activityResumed = true;
        Runnable r;
        while (null != (r = InterstitialAdManager.instance.pendingCallbacks.poll())) {
            r.run();
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension in the system resources and returns
        // its size in pixels.
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }

    public void setTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, setStatusBarColor only takes effect with the translucent flag
            // cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content draw beneath the status bar, which
            // then shows through the transparent color.
            int flags = window.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before Lollipop only the translucent flag is available.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1003 is the request code of PermissionRequester's requests
        if (requestCode == 1003) {
            PermissionRequester.onPermissionsResult(permissions, grantResults);
        } else {
            // Other request codes go to FragmentActivity, which routes them to the fragments that
            // made the requests.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
