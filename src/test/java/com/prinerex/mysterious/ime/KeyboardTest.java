/*
 * Drives MysteriousInputMethodService directly under Robolectric, without a system window. setUp
 * resets the shared statics, creates the service and installs its input view; start binds an
 * EditText through a wrapper that records key events and editor actions in sent, then starts input
 * and the input view as the system would. Tests then press keys through onKey and check the
 * field's text, the labels and icons of the keyboard currently shown, and the service's fields.
 * The fieldId and restarting arguments of start decide whether the service keeps per-field state.
 */
package com.prinerex.mysterious.ime;

import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.Start;
import com.prinerex.mysterious.TestSupport;
import com.prinerex.mysterious.widget.KeyboardRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.permission.LocalPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    MysteriousInputMethodService service;
    EditText field;
    /** What the keyboard sent besides text: key events and editor actions. */
    List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        service = Robolectric.setupService(MysteriousInputMethodService.class);
        service.setInputView(service.onCreateInputView());
        // The field is never attached to a window; text the keyboard commits through the wrapped
        // connection lands in it, and it is not cleared between starts unless a test does so.
        field = new EditText(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    EditorInfo start(int inputType, int imeOptions, int fieldId, boolean restarting) throws Exception {
        EditorInfo info = new EditorInfo();
        // Lets the field fill in its defaults first; the lines after overwrite the values that the
        // test controls.
        field.onCreateInputConnection(info);
        info.inputType = inputType;
        info.imeOptions = imeOptions;
        info.packageName = "test.app";
        // The service tells fields apart by this id: a test that starts again with the same id and
        // restarting false gets back that field's page, shift and mode.
        info.fieldId = fieldId;
        // A fresh EditorInfo goes in here because onCreateInputConnection fills in the one it
        // gets, which would undo the values just set on info. The wrapper passes every other call
        // on to the field, so committed text reaches its Editable.
        InputConnectionWrapper connection = new InputConnectionWrapper(field.onCreateInputConnection(new EditorInfo()), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Recorded as action then key code: "key 0 67" is ACTION_DOWN of KEYCODE_DEL. The
                // event is not passed on, so it never changes the field's text.
                sent.add("key " + event.getAction() + " " + event.getKeyCode());
                return true;
            }

            @Override
            public boolean performEditorAction(int editorAction) {
                sent.add("action " + editorAction);
                return true;
            }
        };
        Start.startInput(service, connection, info);
        // restarting true resets the field's remembered state, as
        // aFieldKeepsItsPageShiftAndModeUntilItRestarts shows.
        service.onStartInputView(info, restarting);
        return info;
    }

    void type(String keys) {
        for (char c : keys.toCharArray()) {
            // A char is used as its own key code, which matches the letter keys' primary codes, as
            // key('h') relies on.
            service.onKey(c, new int[]{c});
        }
    }

    Keyboard.Key key(int code) {
        // Searches the keyboard now shown; null when no key has that code, so iconOf would then
        // throw a NullPointerException.
        for (Keyboard.Key key : service.currentKeyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    int iconOf(int code) {
        // The drawable resource the key's icon was created from, read through the Robolectric
        // shadow.
        return shadowOf(key(code).icon).getCreatedFromResId();
    }

    @Test
    public void typesTheFirstFontPageIntoATextField() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        // Letters come out as two-char surrogate pairs while comma, space and digits pass through,
        // so the six typed chars become eight.
        type("hi, 42");
        assertEquals("\uD835\uDC21\uD835\uDC22, 42", field.getText().toString());
        assertEquals("\uD835\uDC21", key('h').label);
    }

    @Test
    public void shiftShiftsOneKeyThenLocksOnADoubleTapAndUnlocksOnAThird() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertEquals(R.drawable.button_shift_1, iconOf(Keyboard.KEYCODE_SHIFT));
        assertEquals("\uD835\uDC00", key('a').label);
        // Shift applies to the next letter only: the first 'a' is shifted, the second is not, and
        // the icon returns to the off state.
        type("aa");
        assertEquals("\uD835\uDC00\uD835\uDC1A", field.getText().toString());
        assertEquals("\uD835\uDC1A", key('a').label);
        assertEquals(R.drawable.button_shift_0, iconOf(Keyboard.KEYCODE_SHIFT));

        // Clears the earlier tap's time, so the next tap counts as a single one and only the pair
        // after it is a double tap; Robolectric's clock does not move between calls.
        service.lastShiftTime = 0;
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertEquals(R.drawable.button_shift_2, iconOf(Keyboard.KEYCODE_SHIFT));
        type("bb");
        // Skips the four chars of the two pairs typed earlier.
        assertEquals("\uD835\uDC01\uD835\uDC01", field.getText().toString().substring(4));
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertEquals(0, service.shiftState);
        assertEquals("\uD835\uDC1B", key('b').label);
    }

    @Test
    public void deleteSendsDelAndEnterGivesANewlineOrTheEditorAction() throws Exception {
        // With IME_ACTION_SEND the key is labelled "Send" even though IME_FLAG_NO_EXTRACT_UI is
        // also set.
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI, 1, false);
        assertEquals("Send", key(Keyboard.KEYCODE_DONE).label);
        service.onKey(Keyboard.KEYCODE_DELETE, null);
        service.onKey(Keyboard.KEYCODE_DONE, null);
        // Delete sends a DEL down and up as key events rather than editing text itself; Done
        // performs the field's editor action.
        assertEquals("[key 0 67, key 1 67, action " + EditorInfo.IME_ACTION_SEND + "]", sent.toString());

        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH, 2, false);
        assertEquals(R.drawable.button_search, iconOf(Keyboard.KEYCODE_DONE));

        // Two cases give a newline on the action key: a multi-line field, and
        // IME_FLAG_NO_ENTER_ACTION, both despite IME_ACTION_GO.
        for (int[] newline : new int[][]{{InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_GO},
                {InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_ENTER_ACTION}}) {
            // Cleared so the assertion sees only this round's newline.
            field.setText("");
            start(newline[0], newline[1], 3, true);
            assertEquals(R.drawable.button_enter, iconOf(Keyboard.KEYCODE_DONE));
            service.onKey(Keyboard.KEYCODE_DONE, null);
            assertEquals("\n", field.getText().toString());
        }
    }

    @Test
    public void numberAndPhoneFieldsShowTheirPadsWithoutThePageChooser() throws Exception {
        start(InputType.TYPE_CLASS_NUMBER, 0, 1, false);
        assertSame(service.numberKeyboard, service.currentKeyboard);
        assertSame(service.numberKeyboardView, service.currentKeyboardView);
        assertEquals(View.GONE, service.chooseButtonsContainer.getVisibility());
        // The field keeps "7" across the next start, which is why the result reads "7#".
        type("7");
        start(InputType.TYPE_CLASS_PHONE, 0, 2, false);
        assertSame(service.phoneKeyboard, service.currentKeyboard);
        type("#");
        assertEquals("7#", field.getText().toString());
    }

    @Test
    public void modeKeysSwitchBetweenLettersSymbolPagesAndTheNumberPad() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        // -101 shows the symbol keyboard; -104 flips its two pages and relabels itself, and 'q'
        // types '-' on page 1 and '[' on page 2.
        service.onKey(-101, null);
        assertSame(service.symbolKeyboard, service.currentKeyboard);
        assertEquals("1/2", key(-104).label);
        type("q");
        service.onKey(-104, null);
        assertEquals("2/2", key(-104).label);
        type("q");
        service.onKey(-104, null);
        assertEquals("1/2", key(-104).label);
        assertEquals("-[", field.getText().toString());

        // -103 returns to the letters and shows the page chooser again; -102 shows the number pad
        // for text in the number view, and -103 from there restores the text view.
        service.onKey(-103, null);
        assertSame(service.qwertyKeyboard, service.currentKeyboard);
        assertEquals(View.VISIBLE, service.chooseButtonsContainer.getVisibility());
        service.onKey(-102, null);
        assertSame(service.numberTextKeyboard, service.currentKeyboard);
        assertSame(service.numberKeyboardView, service.currentKeyboardView);
        service.onKey(-103, null);
        assertSame(service.textKeyboardView, service.currentKeyboardView);
    }

    @Test
    public void aPageNeedsAStoredEntryAndThenRelabelsEveryLetter() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        RadioGroup pages = service.pageRadioGroup;
        assertEquals(4, pages.getChildCount());
        assertEquals("\u24d0\u24d1\u24d2", ((KeyboardRadioButton) pages.getChildAt(1)).getText().toString());
        assertTrue(((KeyboardRadioButton) pages.getChildAt(0)).locked);
        assertFalse(((KeyboardRadioButton) pages.getChildAt(1)).locked);

        // The click is refused because no stored entry exists for page 1: a toast appears and the
        // checked page and labels stay as they were.
        pages.getChildAt(1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.keyboard_permission_3), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pages.getCheckedRadioButtonId());
        assertEquals("\uD835\uDC1A", key('a').label);

        // Stores key "1-2", which unlocks page 2; the click then switches to table 2, relabels
        // every letter and saves the table under mCurrentAlphabetTable.
        LocalPrefs.prefs.edit().putString("1-2", "").commit();
        pages.getChildAt(2).performClick();
        assertEquals(2, service.alphabetTable);
        assertEquals("\uFF41", key('a').label);
        assertEquals("\uFF5A", key('z').label);
        assertEquals(2, LocalPrefs.prefs.getInt("mCurrentAlphabetTable", 0));
    }

    @Test
    public void aFieldKeepsItsPageShiftAndModeUntilItRestarts() throws Exception {
        // Unlocks page 1 so field 1 can switch to it; the shift tapped afterwards stays pending on
        // field 1.
        LocalPrefs.prefs.edit().putString("1-1", "").commit();
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        service.pageRadioGroup.getChildAt(1).performClick();
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        start(InputType.TYPE_CLASS_TEXT, 0, 2, false);
        // Field 2 starts on the plain page, unshifted, since page and shift are kept per field.
        assertEquals("\uD835\uDC1A", key('a').label);
        service.onKey(-101, null);

        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        assertEquals(1, service.alphabetTable);
        // Back in field 1 the shifted label of page 1 returns, so both its page and pending shift
        // were kept.
        assertEquals("\u24b6", key('a').label);
        start(InputType.TYPE_CLASS_TEXT, 0, 2, false);
        assertSame(service.symbolKeyboard, service.currentKeyboard);
        // Restarting field 2 drops its symbol mode and returns to the letters on table 0.
        start(InputType.TYPE_CLASS_TEXT, 0, 2, true);
        assertSame(service.qwertyKeyboard, service.currentKeyboard);
        assertEquals(0, service.alphabetTable);
    }

    @Test
    public void backHidesTheKeyboardOnlyWhileItShows() throws Exception {
        start(InputType.TYPE_CLASS_TEXT, 0, 1, false);
        // Before the window shows, back is not consumed and goes on to the app.
        assertFalse(service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // What the system does when it shows the keyboard's window.
        ReflectionHelpers.setField(service, "mDecorViewVisible", true);
        ReflectionHelpers.setField(service, "mIsInputViewShown", true);
        assertTrue(service.isInputViewShown());
        assertTrue(service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
