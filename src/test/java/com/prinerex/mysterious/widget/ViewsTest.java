/*
 * Exercises custom views and parcelables under Robolectric with a plain Activity as context. Each
 * view test builds a widget, drives its measure, layout, draw or looper time, then inspects its
 * fields, such as paths, drawables and the scroller, rather than drawn pixels. bounds reads a
 * Path's rectangle, and roundTrip writes a Parcelable and reads it back through its CREATOR, so
 * writer and reader must keep one field order.
 */
package com.prinerex.mysterious.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.guide.FontItem;
import app.guide.ParcelableRecord;
import app.parcel.ImageParcelable;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.TestSupport;
import com.prinerex.mysterious.fragment.FontGuide;
import com.prinerex.mysterious.ime.FontKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    static RectF bounds(android.graphics.Path path) {
        // For a path made of one rectangle these are that rectangle's edges.
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void theFontGuideCutsAHoleAroundItsTargetLessTheStatusBarAndPointsAtIt() {
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        root.addView(target, new FrameLayout.LayoutParams(200, 80));
        FontGuide guide = new FontGuide(activity);
        root.addView(guide, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        // Raw sizes used as measure specs carry mode UNSPECIFIED, because the mode bits are zero.
        root.measure(1080, 1920);
        root.layout(0, 0, 1080, 1920);
        guide.setTarget(target);
        // Moves the looper clock 300 ms so work the guide posted for later has run before its
        // fields are read.
        TestSupport.advance(300);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        int statusBar = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        assertSame(target, guide.hollowView.targetView);
        // The hole is the target's window rectangle moved up by the status bar height: with the
        // target at (x, y) it spans x to x + 200 and y − bar to y − bar + 80.
        assertEquals(new RectF(at[0], at[1] - statusBar, at[0] + 200, at[1] - statusBar + 80), bounds(guide.hollowView.hollowPath));
        // INVERSE_EVEN_ODD fills everything outside the path, which leaves the target rectangle as
        // the hole.
        assertEquals(android.graphics.Path.FillType.INVERSE_EVEN_ODD, guide.hollowView.hollowPath.getFillType());
        FrameLayout.LayoutParams arrow = (FrameLayout.LayoutParams) guide.arrow.getLayoutParams();
        // The arrow sits 80 dp further in than the target's left edge, measured as a right margin.
        assertEquals(at[0] + TestSupport.dp(80), arrow.rightMargin);
    }

    @Test
    public void theLockIconIsDrawnOnlyWhileAPageIsLocked() {
        KeyboardRadioButton locked = new KeyboardRadioButton(activity);
        locked.setIsLock(false);
        // onDraw runs against a Canvas with no bitmap, just so the view picks its drawable.
        locked.onDraw(new Canvas());
        // Calling setIsLock(false) loads button_board_lock; setIsLock(true) leaves upDrawable
        // null.
        assertEquals(R.drawable.button_board_lock, shadowOf(locked.upDrawable).getCreatedFromResId());
        KeyboardRadioButton open = new KeyboardRadioButton(activity);
        open.setIsLock(true);
        open.onDraw(new Canvas());
        assertNull(open.upDrawable);
    }

    @Test
    public void starsClipsAndTextViewsPaintAsSet() {
        StarLinearLayout stars = new StarLinearLayout(activity);
        stars.setStar(3);
        // Five stars always; with 3 set, indices 0 to 2 are checked and 3 and 4 are default, so
        // the asserts check both sides of the boundary.
        assertEquals(5, stars.getChildCount());
        assertEquals(R.mipmap.star_checked, shadowOf(((ImageView) stars.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.star_default, shadowOf(((ImageView) stars.getChildAt(3)).getDrawable()).getCreatedFromResId());

        ClipLayout clip = new ClipLayout(activity);
        clip.setPadding(10, 10, 10, 10);
        // Exact 220 by 120 with padding 10 gives a clip path from (10, 10) to (220 − 10, 120 −
        // 10), that is (210, 110).
        clip.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        assertEquals(new RectF(10, 10, 210, 110), bounds(clip.clipPath));
        assertEquals(TestSupport.dp(8), clip.cornerRadius);

        GTextView text = new GTextView(activity);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        // Both are set when the view is built, before any text is set or drawn.
        assertNotNull(text.getPaint().getShader());
    }

    @Test
    public void thePagerScrollsIn700msAndTheKeyboardFitsInsideItsPadding() {
        AppFixViewPager pager = new AppFixViewPager(activity, null);
        // The pager swaps ViewPager's private mScroller for its own scroller.
        assertSame(pager.scroller, ReflectionHelpers.getField(pager, "mScroller"));
        assertEquals(700, pager.scroller.duration);
        pager.scroller.startScroll(0, 0, 100, 0, 50);
        // The 50 ms asked for is ignored; every scroll lasts 700 ms.
        assertEquals(700, pager.scroller.getDuration());
        pager.setAdapter(new app.guide.DemoPagerAdapter(pager));
        pager.setCurrentItem(5);
        activity.setContentView(pager);
        // On attach the current item is one less than set, and it returns to 5 after 10 ms of
        // looper time.
        assertEquals("on attach it steps back", 4, pager.getCurrentItem());
        TestSupport.advance(10);
        assertEquals(5, pager.getCurrentItem());

        FontKeyboardView keyboardView = new FontKeyboardView(activity, null);
        Keyboard keyboard = new Keyboard(activity, R.xml.keyboard_type_phone);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPadding(20, 0, 20, 0);
        // With 20 px padding on each side of a 1080 px width, the keys must end by 1080 − 20 =
        // 1040.
        keyboardView.onSizeChanged(1080, 400, 0, 0);
        Keyboard.Key last = keyboard.getKeys().get(3);
        assertTrue(last.x + last.width <= 1040);
    }

    @Test
    public void parcelablesComeBackEqual() {
        FontItem font = new FontItem();
        font.setTitle("Bubbles");
        font.setDescription("circles");
        font.content = "\u24d0";
        font.imageResId = R.mipmap.keyboard_demo_2;
        font.id = 1;
        font.type = 1;
        // Passing through an Intent extra writes the FontItem inside the Intent's bundle and reads
        // it back by its own CREATOR.
        Intent intent = new Intent().putExtra("font", font);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; reading must start again from zero.
        parcel.setDataPosition(0);
        FontItem back = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("font");
        // Compared as concatenated strings because the asserts need no equals on FontItem.
        assertEquals(font.title + font.description + font.content + font.imageResId + font.id + font.type,
                back.title + back.description + back.content + back.imageResId + back.id + back.type);

        ParcelableRecord record = new ParcelableRecord();
        record.title = "t";
        record.subtitle = "s";
        record.imagePath = "p";
        record.selected = true;
        record.position = 4;
        record.thumbnailUrl = "a,b";
        record.description = "shapes";
        ParcelableRecord recordBack = roundTrip(record, ParcelableRecord.CREATOR);
        assertEquals("tsptrue4a,bshapes", recordBack.title + recordBack.subtitle + recordBack.imagePath + recordBack.selected
                + recordBack.position + recordBack.thumbnailUrl + recordBack.description);

        // Written by hand in the order ImageParcelable's CREATOR reads: bundle, bitmap, uri, a
        // byte for the flag, then text. The round trip then checks that writeToParcel keeps the
        // same order.
        Parcel source = Parcel.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        source.writeBundle(bundle);
        source.writeParcelable(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0);
        source.writeParcelable(Uri.parse("file:///a"), 0);
        // A byte of 1 reads back as a flag of true.
        source.writeByte((byte) 1);
        source.writeString("text");
        source.setDataPosition(0);
        ImageParcelable image = roundTrip(ImageParcelable.CREATOR.createFromParcel(source), ImageParcelable.CREATOR);
        assertEquals("v", image.bundle.getString("k"));
        assertEquals(2, image.bitmap.getWidth());
        assertEquals(Uri.parse("file:///a"), image.uri);
        assertTrue(image.flag);
        assertEquals("text", image.text);
    }

    static <T extends android.os.Parcelable> T roundTrip(T value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        // Flags 0: no parcelable write flags are passed.
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
