/*
 * Covers the launch path through StartActivity, GuideActivity and PaymentActivity, the trial price
 * texts and the logging at startup. nextStarted removes one started intent per call and returns
 * its short class name, or null when none is left, so repeated calls read an activity's starts
 * newest first. Timed checks move the clock with TestSupport.advance, and prices come from the
 * localPrice preference and d.skuDetails.
 */
package com.prinerex.mysterious;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.lifecycle.ActivityTracker;
import app.util.AppUtils;

import c.a.a.a.d;
import c.a.a.a.j;

import billing.BillingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void theLauncherOpensTheListAndThenTheGuideAndFinishes() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // Read newest first, so MainActivity was started before GuideActivity; a second launch
        // finishes without starting anything.
        assertEquals(".GuideActivity", nextStarted(start));
        assertEquals(".MainActivity", nextStarted(start));
        assertTrue(start.isFinishing());
        assertTrue("the app registered the tracker", ActivityTracker.instance.activities.contains(start));

        StartActivity second = Robolectric.setupActivity(StartActivity.class);
        assertTrue(second.isFinishing());
        assertNull(nextStarted(second));
    }

    @Test
    public void branchWithoutAKeyReportsAnErrorThatTheAppLogs() {
        ShadowLog.clear();
        // With no key set, startup writes exactly one entry under the tag checked below once the
        // looper has run.
        Robolectric.setupActivity(StartActivity.class);
        TestSupport.idle();
        assertEquals(1, ShadowLog.getLogsForTag("BRANCH SDK init fail").size());
    }

    @Test
    public void startTrialOnTheGuideEndsCancelledAndLeadsToThePaywall() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // The guide plays the payment raw resource and is already playing.
        assertTrue(shadowOf(guide.videoView).getVideoURIString().endsWith("/" + R.raw.payment));
        assertEquals(ShadowVideoView.START, shadowOf(guide.videoView).getCurrentVideoState());
        // textView launches the purchase of the subscription SKU, moves on to the paywall and
        // finishes the guide; the back button also leads to the paywall.
        guide.findViewById(R.id.textView).performClick();
        TestSupport.idle();
        assertEquals("com.hellofont.year", BillingController.instance.billingClient.launchedSku);
        assertEquals(".PaymentActivity", nextStarted(guide));
        assertTrue(guide.isFinishing());

        GuideActivity back = Robolectric.setupActivity(GuideActivity.class);
        back.onBackPressed();
        assertEquals(".PaymentActivity", nextStarted(back));
    }

    @Test
    public void thePaywallShowsCloseAfterThreeSecondsAndItsTrialButtonLeaves() {
        long created = SystemClock.uptimeMillis();
        PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
        View close = payment.findViewById(R.id.close);
        // Setting up the screen moves the clock on (its video view), so the wait is counted from
        // its creation.
        TestSupport.advance(created + 2900 - SystemClock.uptimeMillis());
        // Traced: 2900 ms after creation close is still gone; 100 ms later, at 3000 ms, it shows
        // and finishes the screen when clicked.
        assertEquals(View.GONE, close.getVisibility());
        TestSupport.advance(100);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(payment.isFinishing());

        // Pausing pauses the video; resuming starts it again on guide_video_1.
        ActivityController<PaymentActivity> resumed = Robolectric.buildActivity(PaymentActivity.class).setup().pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(resumed.get().videoView).getCurrentVideoState());
        resumed.resume();
        assertTrue(shadowOf(resumed.get().videoView).getVideoURIString().endsWith("/" + R.raw.guide_video_1));
        assertEquals(ShadowVideoView.START, shadowOf(resumed.get().videoView).getCurrentVideoState());

        PaymentActivity trial = Robolectric.setupActivity(PaymentActivity.class);
        trial.findViewById(R.id.linearLayout).performClick();
        TestSupport.idle();
        assertTrue(trial.isFinishing());
    }

    @Test
    public void trialTextsShowTheStorePriceElseTheCachedOneWithOrWithoutTheDollar() throws Exception {
        // Three sources in order: with no price known the unknown string shows; with $2.49 cached
        // the guide drops the dollar sign; with a store price the paywall shows "$19.99", caches
        // it as localPrice and sets priceLoaded, and a later guide shows 19.99 without the dollar.
        String unknown = RuntimeEnvironment.getApplication().getString(R.string.trial_price_unknown);
        GuideActivity none = Robolectric.setupActivity(GuideActivity.class);
        assertEquals(unknown, ((TextView) none.findViewById(R.id.textView23)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("localPrice", "$2.49").commit();
        GuideActivity cached = Robolectric.setupActivity(GuideActivity.class);
        assertEquals("3 days free, then 2.49 per year", ((TextView) cached.findViewById(R.id.textView23)).getText().toString());

        d.skuDetails.put("com.hellofont.year", new j("{\"productId\":\"com.hellofont.year\",\"price\":\"$19.99\"}"));
        PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
        TestSupport.idle();
        assertEquals("3 days free, then $19.99 per year", ((TextView) payment.findViewById(R.id.textView27)).getText().toString());
        assertTrue(AppUtils.priceLoaded);
        assertEquals("$19.99", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("localPrice", null));
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        assertEquals("3 days free, then 19.99 per year", ((TextView) guide.findViewById(R.id.textView23)).getText().toString());
    }
}
