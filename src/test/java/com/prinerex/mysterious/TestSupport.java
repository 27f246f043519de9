/*
 * Rebuilds the app's static singletons and empties the billing stub's static store before each
 * test, then runs the main looper so the work they posted is done before the test begins. The
 * looper helpers idle, advance and await move Robolectric's paused main looper by hand. The
 * remaining helpers find a shown fragment, make the keyboard the user's enabled and selected input
 * method, and convert dp to pixels.
 */
package com.prinerex.mysterious;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ads.InterstitialAdManager;
import app.lifecycle.ActivityTracker;
import app.permission.LocalPrefs;
import app.util.AppUtils;

import billing.BillingController;
import billing.BillingManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.prinerex.mysterious.app.MySteriousApplication;
import com.prinerex.mysterious.ime.MysteriousInputMethodService;

import c.a.a.a.d;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps singletons in static fields, which outlive one test's Application: each test
 * starts them again as the Application would.
 */
public class TestSupport {
    public static void reset() {
        ActivityTracker.instance.activities.clear();
        // Re-points the static prefs at the current Application's "app" file, opened in private
        // mode, so values a test stores are read back through LocalPrefs.
        LocalPrefs.prefs = MySteriousApplication.instance.getSharedPreferences("app", 0);
        MobileAds.setFill(false);
        // Without these clears, sku details, purchases, queued purchases and acknowledged tokens
        // from an earlier test would still be in the stub's static collections.
        d.skuDetails.clear();
        d.ownedPurchases.clear();
        d.nextPurchases.clear();
        d.acknowledgedTokens.clear();
        AppUtils.priceLoaded = false;
        AppUtils.localPrice = null;
        // Both are nulled before getInstance is called, so no instance from the previous test is
        // kept.
        BillingManager.instance = null;
        BillingController.instance = null;
        BillingManager.getInstance();
        InterstitialAdManager.instance = new InterstitialAdManager();
        // Runs what the restarted singletons posted, so a test starts after that work.
        idle();
    }

    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * The dialog of this type that the activity shows, or null.
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Sees only fragments added to the activity's own fragment manager, not child fragments,
        // and takes the first instance of type, so a subclass matches too.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * What the user does in the system settings: enables this keyboard and selects it.
     */
    public static void enableAndSelectKeyboard() {
        Context app = MySteriousApplication.instance;
        ComponentName keyboard = new ComponentName(app, MysteriousInputMethodService.class);
        // Both steps are needed: the enabled list lists the keyboard among enabled input methods,
        // and DEFAULT_INPUT_METHOD holds the selected one as the component's short flattened name.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(keyboard.getPackageName(), keyboard.getClassName(), "Mysterious", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.flattenToShortString());
    }

    public static int dp(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp gives 7.5 + 0.5 = 8.
        return (int) (dp * MySteriousApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads post back.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time and the looper clock is never moved, so delayed main-thread
        // tasks stay pending; each sleep lets other threads run, and idle then runs what they
        // posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
            idle();
        }
    }
}
