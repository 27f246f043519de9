/*
 * Robolectric tests of the interstitial and rewarded ad managers, run against a resumed
 * MainActivity, with TestSupport resetting shared state and idling queued work. They check
 * retrying when no ad fills, showing a loaded ad at once, holding results until the host resumes,
 * and how the rewarded manager retries, reports to its host and follows the host's pause and
 * resume. MobileAds.setFill(true) makes later loads fill; without it the tests expect no fill.
 */
package app.ads;

import android.content.Intent;

import app.dialog.ProgressDialog;
import app.guide.FontItem;
import app.lifecycle.BaseActivity;

import com.google.android.gms.ads.MobileAds;
import com.prinerex.mysterious.FontContentActivity;
import com.prinerex.mysterious.MainActivity;
import com.prinerex.mysterious.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import static com.prinerex.mysterious.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    ActivityController<MainActivity> host;
    List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        host = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void leavingAFontScreenWithNoFillShowsProgressThenGivesUpAfterThreeLoads() {
        InterstitialAdManager manager = InterstitialAdManager.instance;
        int loads = manager.interstitialAd.loadCount;
        // Destroying a font screen that was given an empty FontItem is what starts the ad here;
        // running the pending transactions lets the progress dialog be found.
        Robolectric.buildActivity(FontContentActivity.class, new Intent().putExtra("font", new FontItem())).setup().pause().stop().destroy();
        host.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(host.get(), ProgressDialog.class) != null);
        // Idling lets the retries run out: three loads beyond the starting count, after which the
        // progress dialog is gone.
        TestSupport.idle();
        assertEquals(3, manager.interstitialAd.loadCount - loads);
        assertNull(shown(host.get(), ProgressDialog.class));
    }

    @Test
    public void aFilledAdShowsAtOnceAndReportsWatched() {
        MobileAds.setFill(true);
        InterstitialAdManager manager = InterstitialAdManager.instance;
        manager.resultCallback = watched -> results.add(watched);
        manager.loadAd();
        TestSupport.idle();
        // The ad is loaded before this call, so it shows at once, true arrives a single time, and
        // another ad is loaded behind it.
        manager.showAdOrLoad();
        TestSupport.idle();
        assertEquals(List.of(true), results);
        assertTrue("the next ad is loaded", manager.interstitialAd.isLoaded());
    }

    @Test
    public void aLoadWhileWaitingShowsTheAdAndResultsWaitUntilTheActivityResumes() {
        InterstitialAdManager manager = InterstitialAdManager.instance;
        manager.resultCallback = watched -> results.add(watched);
        MobileAds.setFill(true);
        manager.showAdOrLoad();
        host.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(host.get(), ProgressDialog.class) != null);
        // The pause comes before the load completes. The ad still opens, but the watched result
        // waits in pendingCallbacks until resume, which also removes the progress dialog.
        host.pause();
        TestSupport.idle();
        assertTrue(manager.adOpened);
        assertTrue(results.isEmpty());
        assertEquals(1, manager.pendingCallbacks.size());
        host.resume();
        assertNull(shown(host.get(), ProgressDialog.class));
        assertEquals(List.of(true), results);
    }

    @Test
    public void rewardedAdsRetryToThreeFailuresAndRecordTheReward() {
        List<Boolean> rewards = new ArrayList<>();
        RewardedAdManager failing = new RewardedAdManager();
        failing.rewardHost = rewards::add;
        int loads = failing.rewardedAd.loadCount;
        // Without fill, idling adds two loads to the constructor's one, no reward is set, and the
        // host gets false once.
        TestSupport.idle();
        assertEquals(2, failing.rewardedAd.loadCount - loads);
        assertNull(failing.reward);
        assertEquals(List.of(false), rewards);
        // A new load starts with a fresh budget of three tries, so the count reaches five since
        // the baseline.
        failing.loadRewardedAd();
        TestSupport.idle();
        assertEquals("a later load gets three tries again", 5, failing.rewardedAd.loadCount - loads);

        MobileAds.setFill(true);
        RewardedAdManager manager = new RewardedAdManager();
        manager.rewardHost = rewards::add;
        manager.showWhenLoaded = true;
        manager.progressDialog = new ProgressDialog();
        // With showWhenLoaded set, the filled reload opens the ad and registers the manager in
        // BaseActivity.adRef.
        manager.reloadRewardedAd();
        TestSupport.idle();
        assertTrue(manager.reward != null);
        assertTrue(manager.adOpened);
        assertEquals(manager, BaseActivity.adRef.get());

        // adRef is set by hand so the host's pause and resume reach this manager: pausing pauses
        // the rewarded ad, and resuming unpauses it and runs the queued callback.
        BaseActivity.adRef = new SoftReference<>(manager);
        manager.pendingCallbacks.add(() -> results.add(true));
        host.pause();
        assertTrue(manager.rewardedAd.paused);
        host.resume();
        assertFalse(manager.rewardedAd.paused);
        assertEquals(List.of(true), results);
        // The two falses are the failing manager's two exhausted rounds of tries, and the two
        // trues come from the filled manager.
        assertEquals("the constructor's load and the reload each show an ad", List.of(false, false, true, true), rewards);
    }
}
