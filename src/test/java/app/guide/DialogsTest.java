/*
 * Robolectric tests of the setup guide, font guide, subscription guide and remove-ad dialogs,
 * hosted by a resumed PaymentActivity. The show helper requires showIfHidden to succeed and then
 * idles, and imageOf reads back the resource a drawable was created from. The tests drive clicks
 * and the clock through TestSupport. They check step enabling and titles, the demo pager's paging
 * and timing, animations stopping on dismiss, window sizing, dismissal deferred while paused, and
 * state kept across recreation.
 */
package app.guide;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.BaseDialogFragment;
import app.dialog.RemoveAdDialog;

import com.prinerex.mysterious.PaymentActivity;
import com.prinerex.mysterious.R;
import com.prinerex.mysterious.TestSupport;
import com.prinerex.mysterious.fragment.FontGuide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prinerex.mysterious.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    ActivityController<PaymentActivity> host;
    FragmentActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        host = Robolectric.buildActivity(PaymentActivity.class).setup();
        activity = host.get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    <T extends BaseDialogFragment> T show(T dialog) {
        // Idling runs the pending show, so getView and getDialog are available afterwards.
        assertTrue(dialog.showIfHidden());
        TestSupport.idle();
        return dialog;
    }

    int imageOf(ImageView view) {
        // The shadow records the id only for drawables created from a resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void setupGuideStepsFromSettingsToAFailedPurchase() {
        SettingGuideDialog guide = show(new SettingGuideDialog());
        // The guide sits at the bottom of the window, and its close button starts invisible.
        assertEquals(Gravity.BOTTOM, guide.getDialog().getWindow().getAttributes().gravity);
        View close = guide.getView().findViewById(R.id.close);
        assertEquals(View.INVISIBLE, close.getVisibility());

        shadowOf(activity).clearNextStartedActivities();
        // Step one opens the input method settings; with the keyboard not enabled here, step two
        // stays disabled.
        guide.firstStep.performClick();
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(guide.secondStep.isEnabled());

        // Step two is enabled by hand to reach the purchase, which fails: one attempt is counted,
        // step one is enabled again, and the title becomes payment_39.
        guide.firstStep.setEnabled(false);
        guide.secondStep.setEnabled(true);
        guide.secondStep.performClick();
        TestSupport.idle();
        assertEquals(1, guide.attemptCount);
        assertTrue(guide.firstStep.isEnabled());
        assertEquals(activity.getString(R.string.payment_39), guide.titleText.getText().toString());

        // After the failure, a tap on step one enables step two and shows the check icon and the
        // payment_41 title; the second failed attempt then closes the guide.
        guide.firstStep.performClick();
        assertTrue(guide.secondStep.isEnabled());
        assertEquals(R.mipmap.check_fill, imageOf(guide.arrowIcon));
        assertEquals(activity.getString(R.string.payment_41), guide.titleText.getText().toString());
        guide.secondStep.performClick();
        TestSupport.idle();
        assertNull("a second failure closes the guide", shown(activity, SettingGuideDialog.class));
    }

    @Test
    public void withTheKeyboardEnabledAndSelectedStepOneAndThePollUnlockStepTwo() {
        // With the keyboard enabled and selected, a tap on step one unlocks step two at once. A
        // second dialog gets there with no tap, once pendingPicker is set and 500 ms of polling
        // run.
        TestSupport.enableAndSelectKeyboard();
        SettingGuideDialog tapped = show(new SettingGuideDialog());
        tapped.firstStep.performClick();
        assertTrue(tapped.secondStep.isEnabled());
        assertEquals(R.mipmap.check_fill, imageOf(tapped.arrowIcon));
        tapped.dismissSafely();

        SettingGuideDialog polled = show(new SettingGuideDialog());
        polled.pendingPicker = true;
        TestSupport.advance(500);
        assertTrue(polled.secondStep.isEnabled());
        assertEquals(activity.getString(R.string.payment_41), polled.titleText.getText().toString());
    }

    @Test
    public void setupGuideCloseButtonShowsAfterThreeSecondsAndClosesIt() {
        SettingGuideDialog guide = show(new SettingGuideDialog());
        View close = guide.getView().findViewById(R.id.close);
        // The close button appears after 3000 ms. After closing, 500 ms more shows that the poll
        // handler holds no message 0.
        TestSupport.advance(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        TestSupport.idle();
        assertNull(shown(activity, SettingGuideDialog.class));
        TestSupport.advance(500);
        assertFalse("the poll ends with the dialog", guide.handler.hasMessages(0));
    }

    @Test
    public void demoPagerShowsTheEightImagesAndTurnsOnlyWhileResumed() {
        SettingGuideDialog guide = show(new SettingGuideDialog());
        DemoPagerAdapter pager = guide.pager;
        FrameLayout parent = new FrameLayout(activity);
        // Each page shows demoImages at position % 8: 250 and 258 both give index 2, and 3 gives
        // index 3, so pages eight apart share an image.
        for (int position : new int[]{250, 258, 3}) {
            View page = (View) pager.instantiateItem(parent, position);
            assertEquals(pager.demoImages.get(position % 8).intValue(), imageOf((ImageView) ((FrameLayout) page).getChildAt(0)));
            pager.destroyItem(parent, position, page);
        }
        assertEquals(8, pager.demoImages.size());

        View page = new View(activity);
        // The outer pager reference is needed because DepthPageTransformer is an inner class; a
        // page at 0.5 must get scale 0.9 and alpha 0.65.
        pager.new DepthPageTransformer().transformPage(page, 0.5f);
        assertEquals(0.9f, page.getScaleX(), 0.001f);
        assertEquals(0.65f, page.getAlpha(), 0.001f);

        int start = pager.viewPager.getCurrentItem();
        // The pager moves one item every 2800 ms while the dialog is resumed. Two periods while
        // paused move nothing, and after resuming one period adds one item.
        TestSupport.advance(2800);
        assertEquals(start + 1, pager.viewPager.getCurrentItem());
        guide.onPause();
        TestSupport.advance(5600);
        assertEquals(start + 1, pager.viewPager.getCurrentItem());
        guide.onResume();
        TestSupport.advance(2800);
        assertEquals(start + 2, pager.viewPager.getCurrentItem());
    }

    @Test
    public void fontGuideHoleOpensTheCheckDialogWhoseTextOpensTheSubscriptionGuide() {
        FontGuide overlay = new FontGuide(activity);
        final List<String> completed = new ArrayList<>();
        overlay.setOnGuideCompleteListener(() -> completed.add("done"));
        // Tapping the overlay's hole shows the check dialog with its done text hidden. Checking
        // swaps the pending icon for the done icon, and the done text opens the subscription
        // guide.
        overlay.hollowView.performClick();
        TestSupport.idle();
        FontGuideDialog checkDialog = shown(activity, FontGuideDialog.class);
        assertEquals(View.GONE, checkDialog.doneText.getVisibility());
        checkDialog.getView().findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, checkDialog.doneIcon.getVisibility());
        assertEquals(View.GONE, checkDialog.pendingIcon.getVisibility());
        checkDialog.doneText.performClick();
        TestSupport.idle();

        SubsGuideDialog subs = shown(activity, SubsGuideDialog.class);
        // The purchase started from the subscription guide is cancelled, which closes both dialogs
        // and fires the overlay's completion listener exactly once.
        subs.getView().findViewById(R.id.linearLayout).performClick();
        TestSupport.idle();
        assertNull("the cancelled purchase closes the subscription guide", shown(activity, SubsGuideDialog.class));
        assertNull(shown(activity, FontGuideDialog.class));
        assertEquals(Arrays.asList("done"), completed);
    }

    @Test
    public void guidePulsesStopWhenTheirDialogsClose() {
        // Frames only as the clock moves, so the pulses are still running when the dialogs close.
        ShadowChoreographer.setPaused(true);
        FontGuideDialog check = new FontGuideDialog();
        SubsGuideDialog subs = new SubsGuideDialog();
        check.showIfHidden();
        subs.showIfHidden();
        // The dialogs animate for 100 ms and are dismissed. After 100 ms more the icon offsets are
        // read, and they must not change over a further 100 ms.
        TestSupport.advance(100);
        check.dismissSafely();
        subs.dismissSafely();
        TestSupport.advance(100);
        float checkY = check.pendingIcon.getTranslationY(), subsY = subs.icon.getTranslationY();
        TestSupport.advance(100);
        assertEquals(checkY, check.pendingIcon.getTranslationY(), 0f);
        assertEquals(subsY, subs.icon.getTranslationY(), 0f);
    }

    @Test
    public void removeAdDialogIsNinetyPercentWideAndClosesAfterItsPurchase() {
        RemoveAdDialog dialog = show(new RemoveAdDialog());
        // The width is 90% of the screen width, truncated: 1081 px gives 972.9, which becomes 972.
        assertEquals((int) (dialog.getScreenWidth() * 0.9), dialog.getDialog().getWindow().getAttributes().width);
        // Clicking the purchase row leads, once idle, to the dialog closing.
        dialog.getView().findViewById(R.id.linearLayout).performClick();
        TestSupport.idle();
        assertNull(shown(activity, RemoveAdDialog.class));
    }

    @Test
    public void dismissWaitsForResumeListenersRunInOrderAndStateSurvivesRecreation() {
        final List<Integer> order = new ArrayList<>();
        RemoveAdDialog dialog = show(new RemoveAdDialog());
        dialog.addDismissListener(d -> order.add(1));
        dialog.addDismissListener(d -> order.add(2));
        // A dismiss asked for while paused is held as one pending action, and its listeners run
        // only after resume, in the order they were added.
        host.pause();
        dialog.dismissSafely();
        TestSupport.idle();
        assertEquals(1, dialog.pendingActions.size());
        assertTrue(order.isEmpty());
        host.resume();
        TestSupport.idle();
        assertEquals(Arrays.asList(1, 2), order);

        RemoveAdDialog saved = show(new RemoveAdDialog());
        // Fields changed after showing must survive recreate: the restored dialog is a new
        // instance with the same close-button flag, items and values.
        saved.showCloseButton = true;
        saved.items = new ArrayList<>(Arrays.asList("a"));
        saved.values = new ArrayList<>(Arrays.asList(7));
        host.recreate();
        TestSupport.idle();
        RemoveAdDialog restored = shown(host.get(), RemoveAdDialog.class);
        assertTrue(restored != saved && restored.showCloseButton);
        assertEquals(saved.items, restored.items);
        assertEquals(saved.values, restored.values);
    }
}
