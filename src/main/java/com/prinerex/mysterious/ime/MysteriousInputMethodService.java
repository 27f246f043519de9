/*
 * An Android input method that shows its own keyboards and turns each key press into text looked
 * up in a JSON asset. The asset maps keys of the form "class-page-variation-flags-shifted" to a
 * String or JSONArray, and the position of a key's character in a fixed sequence picks the slot
 * that gives the key's label and committed output. Calls run in order: onCreate loads the asset,
 * builds the index maps and the page radio buttons; onCreateInputView builds the views and
 * Keyboard objects; onStartInputView restores per-field state and calls selectKeyboard then
 * showKeyboard. selectKeyboard writes the shared current keyboard, index map and text that onKey
 * reads, and onFinishInput saves the mode, page and shift back into the field's FieldState.
 */
package com.prinerex.mysterious.ime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import ui.keyboard.KeyboardLayoutListener;
import app.permission.LocalPrefs;
import app.util.AppUtils;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;
import com.prinerex.mysterious.widget.KeyboardRadioButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MysteriousInputMethodService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * Page index used as the page part of the lookup key for text keyboards, and also the id of
     * the page radio button that gets checked; it starts from the stored "mCurrentAlphabetTable"
     * value.
     */
    public int alphabetTable;

    public Keyboard qwertyKeyboard, symbolKeyboard, numberKeyboard, numberTextKeyboard, phoneKeyboard;
    public Keyboard currentKeyboard;
    /**
     * Each map sends a key's character code to the slot in the page text that key shows and
     * commits; the qwerty variants list the letters in keyboard order rather than alphabetical
     * order.
     */
    public Map<KeyCode, Integer> textIndexMap, qwertyIndexMap;
    public Map<KeyCode, Integer> symbolTextIndexMap, symbolQwertyIndexMap;
    public Map<KeyCode, Integer> numberIndexMap;
    public Map<KeyCode, Integer> phoneIndexMap;
    public Map<KeyCode, Integer> currentIndexMap;
    /**
     * Holds either a JSONArray or a String from the asset, and every reader branches on which one
     * it is; onKey and selectKeyboard both index into it with positions from currentIndexMap.
     */
    public Object currentText;
    public JSONObject textJson;
    public Dialog imeWindow;
    public InputMethodManager inputMethodManager;
    /**
     * Rebuilt by each selectKeyboard call so that it holds only the negative-code keys of the
     * keyboard chosen last.
     */
    public Map<KeyCode, Keyboard.Key> keysByCode;
    public RadioGroup pageRadioGroup;

    public FontKeyboardView textKeyboardView;
    public FontKeyboardView numberKeyboardView ;
    public FontKeyboardView currentKeyboardView;
    /**
     * Page of the symbol keyboard; KEYCODE_NEXT_PAGE advances it and wraps it to 0 at
     * symbolPageCount.
     */
    public int currentPage;
    // 点击时间戳
    public long lastShiftTime = 0;
    /**
     * Counts non-shift keys pressed since one-shot shift was turned on; it is reset to 0 whenever
     * shift goes from none to one-shot.
     */
    public long shiftPressCount = 0;
    /**
     * Both page counts come from probing the asset in onCreate and stay 0 if the asset could not
     * be parsed.
     */
    public int symbolPageCount;
    public int textPageCount;

    /**
     * Besides the Android input classes, this can hold 10 for the symbol keyboard and 11 for the
     * number-text keyboard, set by the mode-switch keys.
     */
    public int inputClass;
    public int inputVariation;
    public int inputFlags;

    /**
     * One of KEYBOARD_NONE, KEYBOARD_SHIFT (one-shot) or KEYBOARD_LOCK.
     */
    public int shiftState;
    public ViewGroup rootView;
    public HorizontalScrollView chooseButtonsContainer;
    /**
     * Null while the focused field is not a text field, so onFinishInput then saves nothing.
     */
    public FieldState currentFieldState;
    /**
     * Per-field saved state keyed by package name and field id joined with a colon, created on
     * first focus of each text field.
     */
    public Map<String, FieldState> fieldStates;

    /**
     * Reads the stored page before onCreate runs, so LocalPrefs.prefs must already be set up when
     * the system creates the service.
     */
    public MysteriousInputMethodService() {

        alphabetTable = LocalPrefs.prefs.getInt("mCurrentAlphabetTable", 0);
        currentPage = 0;
        currentFieldState = null;

    }
    /**
     * Wraps a key code so it can be a map key with value equality; hashCode is the code itself, so
     * equal codes always land in the same bucket.
     */
    public static class KeyCode {
        public int code;

        public KeyCode(int code) {
            this.code = code;
        }
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof KeyCode)) {
                return false;
            }
            return ((KeyCode)obj).code == this.code;
        }

        @Override
        public int hashCode() {
            return code;
        }

        @Override
        public String toString() {
            return Integer.toString(code);
        }
    }

    /**
     * Maps each character of key to its position, so a repeated character keeps its last position.
     * For example, in "1234567890abc…" the 'a' gets 10 and 'q' gets 26, while in the qwerty order
     * 'q' gets 10.
     */
    public final void fillIndexMap(Map<KeyCode, Integer> map, String key) {
        int codeLength = key.length();
        for (int i = 0; i < codeLength; i++) {
            map.put(new KeyCode(key.charAt(i)), i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Pages are counted by probing consecutive keys until one is missing: if "1-0-0-0-0",
        // "1-1-0-0-0" and "1-2-0-0-0" exist but "1-3-0-0-0" does not, textPageCount is 3; symbol
        // pages are counted the same way under class 10.
        try {
            textJson = new JSONObject(AppUtils.readAssetText("all_text.json", "utf-8"));
            textPageCount = 0;
            while (textJson.has(String.format("1-%d-0-0-0", textPageCount))) {
                textPageCount++;
            }
            symbolPageCount = 0;
            while (textJson.has(String.format("10-%d-0-0-0", symbolPageCount))) {
                symbolPageCount++;
            }
        } catch (Exception e) {
            // A missing or malformed asset leaves an empty object, so every later lookup returns
            // null and selectKeyboard returns null for every class.
            textJson = new JSONObject();
        }

        // The text sequences have 38 characters: ten digits, 26 letters, then ',' at slot 36 and
        // '.' at slot 37.
        textIndexMap = new HashMap<>(26 + 26);
        fillIndexMap(textIndexMap, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        qwertyIndexMap = new HashMap<>(26 + 26);
        fillIndexMap(qwertyIndexMap, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        symbolTextIndexMap = new HashMap<>(26 + 26);
        fillIndexMap(symbolTextIndexMap, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        symbolQwertyIndexMap = new HashMap<>(26 + 26);
        fillIndexMap(symbolQwertyIndexMap, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        numberIndexMap = new HashMap<>(26 + 26);
        // On the number keyboard ':' is slot 0, '1' slot 1 and '0' slot 14; on the phone keyboard
        // '1' is slot 0, ',' slot 6 and '#' slot 13.
        fillIndexMap(numberIndexMap, ":123/456.-789@0");
        phoneIndexMap = new HashMap<>(26 + 26);
        fillIndexMap(phoneIndexMap, "123456,789+*0#");

        keysByCode = new HashMap<>(3 * 4);

        imeWindow = getWindow();

        fieldStates = new HashMap<>(10000);

        pageRadioGroup = new RadioGroup(this);
        pageRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        pageRadioGroup.setPadding(AppUtils.dpToPx(3.0f, this), AppUtils.dpToPx(1.0f, this), AppUtils.dpToPx(3.0f, this), 0);
        // One radio button per text page; its id equals the page index, which is what lets
        // selectKeyboard check the button for alphabetTable by id.
        for (int i = 0; i < textPageCount; i++) {
            getLayoutInflater().inflate(R.layout._radio_button, pageRadioGroup);
            KeyboardRadioButton button = (KeyboardRadioButton) pageRadioGroup.getChildAt(pageRadioGroup.getChildCount() - 1);
            button.setId(i);
            button.setIsLock(LocalPrefs.hasStored(1, i));
            // Page 0 is always given setIsLock(true), whatever LocalPrefs.hasStored reports for
            // it.
            if (i == 0) {
                button.setIsLock(true);
            }
            // The caption is three slots of the page's base text. Slot 0 is where the '1' key
            // reads and slot 10 is where the first letter key reads, so a page whose first slot is
            // "1" takes its caption from slots 10 to 12 and any other page from slots 0 to 2.
            Object textObj = textJson.opt(String.format("1-%d-0-0-0", i));
            String buttonText;
            if (textObj instanceof JSONArray) {
                final JSONArray text = (JSONArray) textObj;
                if ("1".equals(text.optString(0, null))) {
                    buttonText = String.format("%s%s%s",
                        text.optString(10),
                            text.optString(11),
                            text.optString(12));
                } else {
                    buttonText = String.format("%s%s%s",
                            text.optString(0),
                            text.optString(1),
                            text.optString(2));
                }
            } else {
                // A String value is assumed here, and it must have at least 3 characters, or 13
                // when it starts with '1', for the substring call to succeed.
                final String text = (String) textObj;
                if (text.charAt(0) != '1')
                    buttonText = text.substring(0, 3);
                else
                    buttonText = text.substring(10, 13);
            }
            button.setText(buttonText);
        }
        // Page choices made on the radio group are passed to KeyboardLayoutListener, which is
        // given this service.
        pageRadioGroup.setOnCheckedChangeListener(new KeyboardLayoutListener(this));
        pageRadioGroup.requestLayout();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Copies the live mode, page and shift into the field's state. inputClass may be 10 or 11
        // at this point, so a field that was left on the symbol or number-text keyboard reopens on
        // it.
        final FieldState fieldState = currentFieldState;
        if (fieldState != null) {
            fieldState.shiftState = shiftState;
            fieldState.alphabetTable = alphabetTable;
            fieldState.page = currentPage;
            fieldState.inputMode = inputClass;
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
        // for debug only.
        if (keysByCode != null) {

            // Looks up the delete key's entry in keysByCode, which selectKeyboard fills with
            // negative-code keys only, and logs its on flag.
            Keyboard.Key key = keysByCode.get(new KeyCode(Keyboard.KEYCODE_DELETE));
            if (key != null)
                Log.d("SFIME", "Shift: " + key.on);
        }
    }

    // Keyboard.OnKeyboardActionListener
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // Negative codes are the Android Keyboard control codes plus this class's own KEYCODE_*
        // constants; every other code is a character to translate through the current page.
        if (primaryCode < 0)
        { // special key
            switch (primaryCode) {
                case Keyboard.KEYCODE_CANCEL : {
                    requestHideSelf(0);
                    break;
                }
                case Keyboard.KEYCODE_DELETE : {
                    InputConnection ic2 = getCurrentInputConnection();
                    if (ic2 != null) {
                        // The delete is sent as a down and up pair so the editor receives one
                        // complete key press.
                        ic2.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        ic2.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    }
                    break;
                }
                case Keyboard.KEYCODE_SHIFT : {
                    // lastShiftTime starts at 0, so the first tap always counts as slow. Example:
                    // a tap at 0 ms from none gives one-shot, a tap at 200 ms gives lock, and a
                    // tap at 1000 ms returns to none.
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - lastShiftTime;
                    lastShiftTime = currentTime;

                    if (elapsed < 300 ) { // acts as capslock.
                        if (shiftState != KEYBOARD_LOCK) // 0 or 1 -> 2
                            shiftState = KEYBOARD_LOCK;
                        else // 2 -> 0
                            shiftState = KEYBOARD_NONE;
                    } else { // acts as shift
                        if (shiftState == KEYBOARD_NONE) { // 0 -> 1
                            shiftState = KEYBOARD_SHIFT;
                            shiftPressCount = 0;
                        } else // 1 -> 0; 2 -> 0
                            shiftState = KEYBOARD_NONE;
                    }
                    Log.d("SFIME", "Shift Status:" + shiftState);
                    refreshShiftState();
                    break;
                }
                case Keyboard.KEYCODE_DONE : { // enter / editor action
                    InputConnection ic2 = getCurrentInputConnection();
                    if (ic2 != null)
                    {
                        EditorInfo ei = getCurrentInputEditorInfo();
                        int action = ei.imeOptions;

                        // Multi-line text fields and fields flagged with no enter action get a
                        // newline; all others get their editor action, masked down to the action
                        // bits of imeOptions.
                        if (shouldInsertNewline()) {
                            ic2.commitText("\n", 1);
                        } else {
                            ic2.performEditorAction(action & EditorInfo.IME_MASK_ACTION);
                        }
                    }
                    break;
                }
                case KEYCODE_NEXT_PAGE : { // next symbol page
                    // With symbolPageCount 3, page 2 becomes 3 and wraps to 0. With a count of 0
                    // the page stays 0. If selectKeyboard finds no text, the previous keyboard is
                    // set back on the view.
                    if (++currentPage >= symbolPageCount)
                        currentPage = 0;
                    selectKeyboard();
                    KeyboardView _view = currentKeyboardView;
                    if (_view != null) {
                        _view.setKeyboard(currentKeyboard);
                    }
                    break;
                }
                case KEYCODE_SWITCH_INPUT_METHOD: {
                    // From Android P the service's own switching methods are used, and from
                    // Lollipop the manager's methods with the window token are used. Below
                    // Lollipop nothing happens. When no next method is offered, control falls
                    // through to the system picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (shouldOfferSwitchingToNextInputMethod()) {
                            switchToNextInputMethod(false);
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (inputMethodManager.shouldOfferSwitchingToNextInputMethod(imeWindow.getWindow().getAttributes().token)) {
                            inputMethodManager.switchToNextInputMethod(imeWindow.getWindow().getAttributes().token, false);
                            break;
                        }
                    } else {
                        break;
                    }
                    InputMethodManager im = (InputMethodManager) MySteriousApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showInputMethodPicker();
                    break;
                }
                case KEYCODE_CHANGE_TO_TEXT: {
                    // Android input classes use the small values 1 to 4, so 10 and 11 cannot clash
                    // with a class taken from an EditorInfo. The view is only swapped when a
                    // keyboard and page text were found.
                    inputClass = InputType.TYPE_CLASS_TEXT;
                    if (selectKeyboard() != null) {
                        showKeyboard();
                    }
                    break;
                }
                case KEYCODE_CHANGE_TO_SYMBOL: {
                    inputClass = 10;
                    if (selectKeyboard() != null) {
                        showKeyboard();
                    }
                    break;
                }
                case KEYCODE_CHANGE_TO_NUMBER: {
                    inputClass = 11;
                    if (selectKeyboard() != null) {
                        showKeyboard();
                    }
                    break;
                }
            }
        }
        else
        {
            InputConnection ic2 = getCurrentInputConnection();
            // A mapped key commits its slot of the page text and commits nothing when the slot is
            // past the end of the text. A key absent from the map commits its own code as a
            // character. For example, 'a' on a page whose slot 10 holds "ä" commits "ä".
            if (ic2 != null && currentIndexMap != null && currentText != null) {
                KeyCode keyCode = new KeyCode(primaryCode);
                Integer codeIndex = currentIndexMap.get(keyCode);
                if (codeIndex != null) {
                    String output = null;
                    if (currentText instanceof JSONArray) {
                        if (codeIndex < ((JSONArray) currentText).length())
                            output = ((JSONArray) currentText).optString(codeIndex);
                    } else {
                        if (codeIndex < ((String) currentText).length())
                            output = ((String) currentText).substring(codeIndex, codeIndex + 1);
                    }
                    if (output != null) {
                        ic2.commitText(output, 1);
                    }
                } else {
                    ic2.commitText(String.valueOf((char)primaryCode), 1);
                }
            }
        }

        // The counter reaches 1 on the first non-shift key, so one-shot shift lasts exactly one
        // key. Control keys such as delete or mode switches count too, while lock is left
        // unchanged.
        if (shiftState == KEYBOARD_SHIFT) { // one-shot shift
            if (primaryCode != Keyboard.KEYCODE_SHIFT) {
                shiftState = (++shiftPressCount >= 1 ? KEYBOARD_NONE : KEYBOARD_SHIFT);
                if (shiftState == KEYBOARD_NONE) {
                    refreshShiftState();
                }
            }
        }
    }

    /**
     * Keys that carry output text rather than a code produce nothing, because this callback is
     * empty.
     */
    @Override
    public void onText(CharSequence text)
    {
    }

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeUp() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press hides the keyboard only while it is shown; repeats and presses with
        // the keyboard hidden go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK  &&  event.getRepeatCount() == 0) {
            if(this.isInputViewShown())
            {
                requestHideSelf(0);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Snapshot of one text field's keyboard mode, page and shift, restored when that field is
     * focused again without a restart. A new snapshot starts as text mode, page 0, shift off.
     */
    public static class FieldState {
        public int inputMode;
        public int alphabetTable;
        public int page;
        public int shiftState;

        public FieldState() {
            inputMode = InputType.TYPE_CLASS_TEXT;
            alphabetTable = 0;
            page = 0;
            shiftState = KEYBOARD_NONE;
        }
    }
    @SuppressLint("InflateParams")
    @Override
    public  View onCreateInputView() {
        // pageRadioGroup is created once in onCreate but can outlive an earlier input view, so it
        // is detached from any old parent first; a view can have only one parent.
        rootView = (ViewGroup)getLayoutInflater().inflate(R.layout._keyboard, null);
        chooseButtonsContainer = rootView.findViewById(R.id.choose_buttons_container);

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        ViewParent prev = pageRadioGroup.getParent();
        if (prev != null) {
            ((ViewGroup) prev).removeView(pageRadioGroup);
        }
        chooseButtonsContainer.addView(pageRadioGroup, buttonLayoutParams);

        textKeyboardView = rootView.findViewById(R.id.text_keyboard_view);
        textKeyboardView.setOnKeyboardActionListener(this);
        textKeyboardView.setPreviewEnabled(true);

        numberKeyboardView = rootView.findViewById(R.id.number_keyboard_view);
        numberKeyboardView.setOnKeyboardActionListener(this);
        numberKeyboardView.setPreviewEnabled(false);

        qwertyKeyboard = new Keyboard(this, R.xml.keyboard_type_qwe);
        symbolKeyboard = new Keyboard(this, R.xml.keyboard_type_symbol);
        // The number-text and number keyboards load the same XML in two keyboard modes, and
        // showKeyboard puts both on the number view.
        numberTextKeyboard = new Keyboard(this, R.xml.keyboard_type_number,
                R.integer._keyboard_mode_text);
        numberKeyboard = new Keyboard(this, R.xml.keyboard_type_number,
                R.integer._keyboard_mode_number);
        phoneKeyboard = new Keyboard(this, R.xml.keyboard_type_phone);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return rootView;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Lock marks are refreshed on each start because LocalPrefs.hasStored may have changed
        // since the buttons were built.
        if (pageRadioGroup != null) {
            for (int i = 0; i < pageRadioGroup.getChildCount(); i++) {
                KeyboardRadioButton button = (KeyboardRadioButton) pageRadioGroup.getChildAt(i);
                button.setIsLock(LocalPrefs.hasStored(1, i));
                if (i == 0) {
                    button.setIsLock(true);
                }
            }
        }

        final int inputType = attribute.inputType;
        // Splits the input type into class, variation and flags; selectKeyboard later shifts the
        // variation and flags down to build its lookup key.
        this.inputClass = inputType & InputType.TYPE_MASK_CLASS;
        this.inputVariation = inputType & InputType.TYPE_MASK_VARIATION;
        this.inputFlags = inputType & InputType.TYPE_MASK_FLAGS;

        if (inputClass == InputType.TYPE_CLASS_TEXT)
        {
            final String stateKey = String.format("%s:%d", attribute.packageName, attribute.fieldId);
            this.currentFieldState = fieldStates.get(stateKey);
            if (this.currentFieldState == null) {
                this.currentFieldState = new FieldState();
                fieldStates.put(stateKey, this.currentFieldState);
            }
            // A restart resets the field to page 0 with shift off and records its real class.
            // Otherwise the saved state wins, including the saved mode, which replaces the class
            // just read from the EditorInfo.
            if (restarting)
            {
                shiftState = KEYBOARD_NONE;
                currentFieldState.shiftState = KEYBOARD_NONE;
                alphabetTable = 0;
                currentFieldState.alphabetTable = 0;
                currentPage = 0;
                currentFieldState.page = 0;
                currentFieldState.inputMode = inputClass;
            }
            else
            {
                shiftState = currentFieldState.shiftState;
                alphabetTable = currentFieldState.alphabetTable;
                currentPage = currentFieldState.page;
                inputClass = currentFieldState.inputMode;
            }
        }
        else
        {
            // Non-text fields keep the class from the EditorInfo and start with shift off on page
            // 0.
            this.currentFieldState = null;
            this.shiftState = KEYBOARD_NONE;
            this.alphabetTable = 0;
            this.currentPage = 0;
        }

        // When no page text exists for this class, the previously shown keyboard view is left as
        // it is.
        if (selectKeyboard() == null) {
            return;
        }
        showKeyboard();
    }

    private static final int KEYBOARD_NONE = 0;
    private static final int KEYBOARD_SHIFT = 1;
    private static final int KEYBOARD_LOCK = 2;

    /**
     * These codes are negative so onKey routes them to the special-key switch; they must not clash
     * with the Android Keyboard codes.
     */
    private static final int KEYCODE_SWITCH_INPUT_METHOD = -100;
    private static final int KEYCODE_CHANGE_TO_SYMBOL = -101;
    private static final int KEYCODE_CHANGE_TO_NUMBER = -102;
    private static final int KEYCODE_CHANGE_TO_TEXT = -103;
    private static final int KEYCODE_NEXT_PAGE = -104;

    /**
     * Chooses the keyboard, index map and page text for the current class, page and shift, stores
     * them as the current ones, and relabels the keys. It returns null, leaving the current fields
     * untouched, when the class has no keyboard or no matching text.
     */
    public final Keyboard selectKeyboard()
    {
        int page;
        Keyboard keyboard;
        Map<KeyCode, Integer> indexMap;
        boolean shift = false;

        // first step: determine input mode by field type.
        // The lookup key is "class-page-variation-flags-shifted", with the variation shifted right
        // by 4 bits and the flags by 12. For example, class 1, alphabet page 2, both shifted parts
        // 0, shift on gives "1-2-0-0-1".
        final int inputVariation = this.inputVariation >>> 4;
        final int inputFlags= this.inputFlags >>> 12;

        // Date-time fields use the text keyboard and text pages. Classes with no case reach
        // default, which yields no keyboard and so a null result.
        int newClass = inputClass == InputType.TYPE_CLASS_DATETIME ? InputType.TYPE_CLASS_TEXT : inputClass;

        switch (inputClass) {
            case InputType.TYPE_CLASS_PHONE: {
                newClass = InputType.TYPE_CLASS_PHONE;
                page = 0;
                keyboard = phoneKeyboard;
                indexMap = phoneIndexMap;
                break;
            }
            case InputType.TYPE_CLASS_NUMBER: {
                newClass = InputType.TYPE_CLASS_NUMBER;
                page = 0;
                keyboard = numberKeyboard;
                indexMap = numberIndexMap;
                break;
            }
            case 11: {
                newClass = 11;
                page = 0;
                keyboard = numberTextKeyboard;
                indexMap = numberIndexMap;
                break;
            }
            default: {
                page = 0;
                keyboard = null;
                indexMap = null;
                break;
            }
            case 10: {
                newClass = 10;
                page = currentPage;
                keyboard = symbolKeyboard;
                indexMap = symbolTextIndexMap;
                break;
            }
            case InputType.TYPE_NULL: {
                newClass = InputType.TYPE_CLASS_TEXT;
                page = alphabetTable;
                keyboard = qwertyKeyboard;
                indexMap = textIndexMap;
                shift = this.shiftState != KEYBOARD_NONE;
                break;
            }
            case InputType.TYPE_CLASS_DATETIME: {
                newClass = InputType.TYPE_CLASS_TEXT;
                page = alphabetTable;
                keyboard = qwertyKeyboard;
                indexMap = textIndexMap;
                shift = this.shiftState != KEYBOARD_NONE;
                break;
            }
            case InputType.TYPE_CLASS_TEXT:
            {
                newClass = InputType.TYPE_CLASS_TEXT;
                page = alphabetTable;
                keyboard = qwertyKeyboard;
                indexMap = textIndexMap;
                shift = this.shiftState != KEYBOARD_NONE;
                break;
            }
        }

        int noshift_state = KEYBOARD_NONE;
        int shifted = shift ? 1 : 0;

        boolean qwerty = false;
        // Lookups go from exact to general. An email text field (variation 0x20 becomes 2, flags
        // 0) on page 1 with shift on tries "1-1-2-0-1", then the same key with flags 0, then
        // "1-1-0-0-1", and finally "1-1-0-0-0".
        String code = String.format("%d-%d-%d-%d-%d", newClass, page, inputVariation, inputFlags, shifted);
        Object text = textJson.opt(code);
        String matchedCode = code;
        if (text == null) {
            code = String.format("%d-%d-%d-%d-%d", newClass, page, inputVariation, noshift_state, shifted);
            text = textJson.opt(code);
            matchedCode = code;
        }
        if (text == null) {
            code = String.format("%d-%d-%d-%d-%d", newClass, page, noshift_state, 0, shifted);
            text = textJson.opt(code);
            matchedCode = code;
        }
        if (text == null) {
            code = String.format("%d-%d-%d-%d-%d", newClass, page, noshift_state, 0, noshift_state);
            text = textJson.opt(code);
            matchedCode = code;
        }
        if (text == null || keyboard == null || indexMap == null) {
            return null;
        }

        // A true "-s" entry beside the matched key marks text laid out in keyboard order. Text and
        // symbol classes then use the qwerty maps, so the 'q' key reads slot 10 instead of 26;
        // number and phone keep their maps.
        qwerty = textJson.optBoolean(matchedCode + "-s");
        if (qwerty) {
            if (inputClass == InputType.TYPE_NULL || inputClass == InputType.TYPE_CLASS_TEXT || inputClass == InputType.TYPE_CLASS_DATETIME) {
                indexMap = qwertyIndexMap;
            } else if (inputClass == 10) {
                indexMap = symbolQwertyIndexMap;
            }
        }

        currentKeyboard = keyboard;
        currentIndexMap = indexMap;
        currentText = text;

        // Radio ids equal page indices, so this checks the button for the current page when that
        // page has a button.
        if (pageRadioGroup.getChildCount() > alphabetTable) {
            pageRadioGroup.check(alphabetTable);
        }
        keysByCode.clear();
        // lookupCode is mutated for each lookup and never stored in a map, so one instance can
        // serve every key.
        KeyCode lookupCode = new KeyCode(0);
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            // Every control key is recorded, and any that is not sticky gets its on flag set.
            if (key.codes[0] < 0)
            {
                keysByCode.put(new KeyCode(key.codes[0]), key);
                if (!key.sticky)
                    key.on = true;
            }
            switch (key.codes[0]) {
                // The shift key loses its label and shows one of three icons, chosen by
                // shiftState.
                case Keyboard.KEYCODE_SHIFT : {
                    key.label = null;
                    switch (this.shiftState) {
                        default: {
                            key.icon = getResources().getDrawable(R.drawable.button_shift_0);
                            key.on = false;
                            key.pressed = false;
                            break;
                        }
                        case KEYBOARD_SHIFT: {
                            key.icon = getResources().getDrawable(R.drawable.button_shift_1);
                            key.on = true;
                            key.pressed = true;
                            break;
                        }
                        case KEYBOARD_LOCK: {
                            key.icon = getResources().getDrawable(R.drawable.button_shift_2);
                            key.on = true;
                            key.pressed = true;
                            break;
                        }
                    }
                    break;
                }
                case KEYCODE_NEXT_PAGE : {
                    // Shows a one-based page position, for example "2/3" when currentPage is 1 and
                    // there are three symbol pages.
                    key.label = String.format("%d/%d", currentPage + 1, symbolPageCount);
                    break;
                }
                case Keyboard.KEYCODE_DONE : {
                    // Newline fields show an enter icon. Otherwise the editor's own action label
                    // wins. Failing that, the label comes from the action id, search uses an icon
                    // instead (marked by -1), and unknown actions show the done text.
                    if (shouldInsertNewline()) {
                        key.label = null;
                        key.icon = getResources().getDrawable(R.drawable.button_enter);
                    } else {
                        EditorInfo attribute = getCurrentInputEditorInfo();
                        if (attribute.actionLabel != null) {
                            key.label = attribute.actionLabel;
                        } else {
                            int actionId = attribute.imeOptions & EditorInfo.IME_MASK_ACTION;
                            int actionText;

                            switch (actionId)
                            {
                                case EditorInfo.IME_ACTION_GO:
                                    actionText = R.string.ime_action_go;
                                    break;
                                case EditorInfo.IME_ACTION_DONE:
                                    actionText = R.string.ime_action_done;
                                    break;
                                case EditorInfo.IME_ACTION_SEARCH:
                                    key.label = null;
                                    key.icon = getResources().getDrawable(R.drawable.button_search);
                                    actionText = -1;
                                    break;
                                case EditorInfo.IME_ACTION_SEND:
                                    actionText = R.string.ime_action_send;
                                    break;
                                case EditorInfo.IME_ACTION_NEXT:
                                    actionText = R.string.ime_action_next;
                                    break;
                                case EditorInfo.IME_ACTION_PREVIOUS:
                                    actionText = R.string.ime_action_prev;
                                    break;
                                default:
                                    actionText = R.string.ime_action_done;
                                    break;
                            }
                            if (actionText != -1) {
                                key.label = getString(actionText);
                            }
                        }
                    }
                    break;
                }
                default : {
                    // Character keys without an icon take their label from their slot of the page
                    // text. A missing or empty slot falls back to the key's own character, so '.'
                    // (slot 37) on a 30-entry page still shows ".".
                    if (key.codes[0] >= 0)
                    {
                        lookupCode.code = key.codes[0];
                        Integer codeIndex = indexMap.get(lookupCode);
                        if (codeIndex != null)
                        {
                            if (key.icon == null) // not a modifier key, like shift, backspace, etc.
                            {
                                key.label = null;
                                if (text instanceof JSONArray) {
                                    if (((JSONArray)text).length() > codeIndex) {
                                        key.label = ((JSONArray) text).optString(codeIndex);
                                    }
                                }
                                else
                                {
                                    if (((String)text).length() > codeIndex)
                                        key.label = ((String) text).substring(codeIndex, codeIndex + 1);
                                }

                                if (TextUtils.isEmpty(key.label)) {
                                    key.label = String.valueOf((char) key.codes[0]);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        return currentKeyboard;
    }

    /**
     * True for multi-line text-class fields, or for any field whose imeOptions ask for no enter
     * action. It reads the current EditorInfo, so it needs an active input.
     */
    public final boolean shouldInsertNewline() {
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        int inputType = editorInfo.inputType;
        return ((inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                == InputType.TYPE_TEXT_FLAG_MULTI_LINE &&
                (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) ||
                (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
    }

    public final void refreshShiftState() {
        // Keyboards without a shift key keep their labels. Otherwise the page is looked up again
        // so the labels follow the shifted text, and the view gets the rebuilt keyboard.
        if (currentKeyboard.getShiftKeyIndex() < 0) return;

        selectKeyboard();
        KeyboardView _view = currentKeyboardView;
        if (_view != null) {
            _view.setKeyboard(currentKeyboard);
            _view.setShifted(shiftState != KEYBOARD_NONE);
        }
    }

    public final void showKeyboard() {
        // The previous view is hidden and disabled so only one keyboard view takes touches.
        if (currentKeyboardView != null) {
            currentKeyboardView.setVisibility(View.GONE);
            currentKeyboardView.setEnabled(false);
        }
        FontKeyboardView _view;
        // The number, number-text and phone keyboards use the number view and hide the page
        // chooser; every other keyboard uses the text view with the chooser shown.
        if (currentKeyboard == this.numberKeyboard || currentKeyboard == this.phoneKeyboard || currentKeyboard == this.numberTextKeyboard) {
            _view = numberKeyboardView;
            chooseButtonsContainer.setVisibility(View.GONE);
        } else {
            _view = textKeyboardView;
            chooseButtonsContainer.setVisibility(View.VISIBLE);
        }
        _view.setVisibility(View.VISIBLE);
        _view.setKeyboard(currentKeyboard);
        _view.setEnabled(true);

        int width = _view.getWidth();
        int height = _view.getHeight();

        // magic: remeasure the keyboard
        if (width > 0 && height > 0) {
            // Calling the size callback again with unchanged dimensions makes the view fit the
            // newly set keyboard to its current size. This is skipped before the first layout,
            // when the sizes are still 0.
            _view.onSizeChanged(width, height, width, height);
        }

        currentKeyboardView = _view;
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subType) {
        super.onCurrentInputMethodSubtypeChanged(subType);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Only delegates; per-field state is saved in onFinishInput, not here.
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
