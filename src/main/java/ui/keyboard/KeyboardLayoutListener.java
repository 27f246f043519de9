/*
 * Handles the input method's alphabet page radio group. A checked choice is accepted only when
 * LocalPrefs.hasStored(1, id) holds. It then becomes service.alphabetTable, goes through
 * selectKeyboard, reaches the keyboard view and is saved under mCurrentAlphabetTable. A rejected
 * choice shows a toast and re-checks the previous button.
 */
package ui.keyboard;

import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.permission.LocalPrefs;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;
import com.prinerex.mysterious.ime.MysteriousInputMethodService;

public class KeyboardLayoutListener implements RadioGroup.OnCheckedChangeListener {
    public final MysteriousInputMethodService service;

    public KeyboardLayoutListener(MysteriousInputMethodService service) {
        this.service = service;
    }

    /**
     * Rejected or repeated selections still reset inputClass 10 or 11 to the text class, because the reset runs
     * before any return.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check also reports the button it unchecks, which is no choice.
        if (!((RadioButton) group.findViewById(checkedId)).isChecked()) {
            return;
        }
        if (service.inputClass == 10 ||
                service.inputClass == 11) {
            service.inputClass = InputType.TYPE_CLASS_TEXT;
        }
        // Re-checking the current table ends here, and so does the revert below.
        if (checkedId == service.alphabetTable) {
            return;
        }
        if (!LocalPrefs.hasStored(1, checkedId)) {
            Toast.makeText(MySteriousApplication.instance,R.string.keyboard_permission_3,Toast.LENGTH_SHORT).show();
            // This re-check calls this listener again. The new id equals alphabetTable, so that
            // second call stops at the equality check.
            service.pageRadioGroup.check(service.alphabetTable);
            return;
        }

        service.alphabetTable = checkedId;
        // alphabetTable is updated before selectKeyboard runs. Afterwards the view, when present,
        // is given service.currentKeyboard.
        service.selectKeyboard();
        KeyboardView keyboardView = service.currentKeyboardView;
        if (keyboardView != null) {
            keyboardView.setKeyboard(service.currentKeyboard);
        }
        // The choice is saved asynchronously with apply.
        LocalPrefs.prefs.edit().putInt("mCurrentAlphabetTable", service.alphabetTable).apply();
    }
}
