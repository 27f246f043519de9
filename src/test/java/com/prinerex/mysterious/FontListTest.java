/*
 * Exercises the font list in MainActivity, the font screen in FontContentActivity and the dialogs
 * they raise, using TestSupport to reset state, run the main looper, advance the clock and find
 * shown dialogs. launchList polls until the adapter has items rather than assuming that setup
 * filled it. Each grid is measured and laid out at 1080x1920 before view holders are read, because
 * RecyclerView binds none until layout. Purchase state, keyboard setup and ad fill come from
 * TestSupport and MobileAds, set per test.
 */
package com.prinerex.mysterious;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guide.ExitDialog;
import app.guide.FontItem;
import app.guide.SettingGuideDialog;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static com.prinerex.mysterious.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontListTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    MainActivity launchList() throws InterruptedException {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.await(() -> main.adapter.getItemCount() > 0);
        return main;
    }

    @Test
    public void theGridListsEachFontPageAndAFontScreenShowsItsText() throws Exception {
        MainActivity main = launchList();
        // Four pages are listed; position 1 is checked in detail, both its preview text and its
        // FontItem.
        assertEquals(4, main.adapter.getItemCount());
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        TextView preview = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title);
        assertTrue(preview.getText().toString().startsWith("\u24b6\u24b7\u24b8"));
        assertTrue(preview.getText().toString().contains("\u24d0\u24d1\u24d2"));

        FontItem font = main.adapter.items.get(1);
        assertEquals(R.mipmap.keyboard_demo_2, font.imageResId);
        // The font travels in the "font" extra; the screen shows its content, the title Bubbles
        // and the matching description string resource.
        FontContentActivity screen = Robolectric.buildActivity(FontContentActivity.class,
                new Intent().putExtra("font", font)).setup().get();
        assertEquals(font.content, ((TextView) screen.findViewById(R.id.textView13)).getText().toString());
        assertEquals("Bubbles", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.font_1_1_desc),
                ((TextView) screen.findViewById(R.id.textView15)).getText().toString());
    }

    @Test
    public void tappingAFontWithoutAPurchaseOpensTheGuideAndNeverTheFontScreen() throws Exception {
        MainActivity main = launchList();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        // Clears starts queued during setup, so the final null check sees only what the tap
        // launched.
        shadowOf(main).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        // With no purchase the tap shows the guide dialog; once it is dismissed, neither the
        // dialog nor a started activity remains.
        SettingGuideDialog guide = shown(main, SettingGuideDialog.class);
        guide.dismissSafely();
        TestSupport.idle();
        assertNull(shown(main, SettingGuideDialog.class));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theFontScreenShowsOneNativeAdWhenTheStandInFillsAndClosesWithItsButton() {
        // A FontItem with no fields set; with ad fill off, desc stays empty.
        Intent intent = new Intent().putExtra("font", new FontItem());
        FontContentActivity empty = Robolectric.buildActivity(FontContentActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("", ((TextView) empty.findViewById(R.id.desc)).getText().toString());

        // With fill on, the native ad's text lands in desc, and imageView6 finishes the screen.
        MobileAds.setFill(true);
        FontContentActivity screen = Robolectric.buildActivity(FontContentActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("Ad 1 of ca-app-pub-0000000000000000/0000000000", ((TextView) screen.findViewById(R.id.desc)).getText().toString());
        screen.findViewById(R.id.imageView6).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSetupGuideComesOnResumeUntilTheKeyboardIsEnabledAndSelected() {
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        // The guide appears 1200 ms after resume; after it is dismissed, pausing and resuming the
        // same MainActivity does not bring it back.
        TestSupport.advance(1200);
        SettingGuideDialog first = shown(list.get(), SettingGuideDialog.class);
        first.dismissSafely();
        list.pause().resume();
        TestSupport.advance(1200);
        assertNull("MainActivity prompts once", shown(list.get(), SettingGuideDialog.class));

        // Once the keyboard is enabled and selected, neither a new FontContentActivity nor a new
        // MainActivity shows the guide.
        TestSupport.enableAndSelectKeyboard();
        FontContentActivity screen = Robolectric.buildActivity(FontContentActivity.class, new Intent().putExtra("font", new FontItem())).setup().get();
        TestSupport.advance(1200);
        assertNull(shown(screen, SettingGuideDialog.class));
        assertNull(shown(Robolectric.setupActivity(MainActivity.class), SettingGuideDialog.class));
    }

    @Test
    public void theTopImageOpensThePaywallWhenNothingIsPurchased() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With nothing purchased, imageView12 starts PaymentActivity.
        main.findViewById(R.id.imageView12).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsCloseOrKeepTheList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        TestSupport.idle();
        View exit = shown(main, ExitDialog.class).getView();
        // Each of the three buttons is checked: R.id.empty dismisses and keeps the list,
        // R.id.linearLayout closes the dialog and finishes the list, and R.id.close finishes a
        // fresh list.
        exit.findViewById(R.id.empty).performClick();
        TestSupport.idle();
        assertNull(shown(main, ExitDialog.class));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        TestSupport.idle();
        shown(main, ExitDialog.class).getView().findViewById(R.id.linearLayout).performClick();
        TestSupport.idle();
        assertNull("the purchase ends cancelled and the dialog closes", shown(main, ExitDialog.class));
        assertTrue(main.isFinishing());

        MainActivity other = Robolectric.setupActivity(MainActivity.class);
        other.onBackPressed();
        TestSupport.idle();
        shown(other, ExitDialog.class).getView().findViewById(R.id.close).performClick();
        TestSupport.idle();
        assertTrue(other.isFinishing());
    }
}
