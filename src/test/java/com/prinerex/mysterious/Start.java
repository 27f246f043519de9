/*
 * Walks the app breadth first: each pass drains the intents the application recorded and builds
 * each as an activity, and the growing list makes later passes pick up what those activities
 * started, until a pass adds none. After the main looper settles, it prints the visible texts of
 * every activity and marks those that are finishing. It then builds an EditText on the last
 * activity, starts the input method on it through startInput and prints each key of the current
 * keyboard, using its code in brackets when it has no label.
 */
package com.prinerex.mysterious;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.prinerex.mysterious.ime.MysteriousInputMethodService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric standing in for Android as the host: it creates the app from
 * its manifest, launches StartActivity and each activity that starts, and prints what they show.
 * Then it binds the input method to a text field and prints the keys it shows. Not a test: the
 * README's start command runs it (mvn -B -q test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        List<Activity> activities = new ArrayList<>();
        activities.add(Robolectric.buildActivity(StartActivity.class).setup().get());
        // Each pass drains the application's whole queue, not the starts of one activity; the loop
        // ends when the index catches up with the list.
        for (int launched = 0; launched < activities.size(); launched++) {
            // The host keeps intents newest first; they are launched in the order they started.
            List<Intent> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                // Running the looper before each launch lets work posted by earlier activities
                // happen first.
                shadowOf(Looper.getMainLooper()).idle();
                activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : activities) {
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ": " + texts);
        }

        EditText field = new EditText(activities.get(activities.size() - 1));
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        MysteriousInputMethodService service = Robolectric.setupService(MysteriousInputMethodService.class);
        // The input view is created and set before input starts, since the key loop reads the
        // keyboard through currentKeyboardView afterwards.
        service.setInputView(service.onCreateInputView());
        startInput(service, connection, editorInfo);
        service.onStartInputView(editorInfo, false);
        StringBuilder labels = new StringBuilder();
        for (Keyboard.Key key : service.currentKeyboardView.getKeyboard().getKeys()) {
            labels.append(key.label != null ? key.label : "[" + key.codes[0] + "]").append(' ');
        }
        System.out.println("Keyboard on a text field: " + labels);
    }

    /**
     * What the system does when a field gets focus: hands the field's connection and editor info
     * to the input method.
     */
    public static void startInput(MysteriousInputMethodService service, InputConnection connection, EditorInfo editorInfo) throws Exception {
        // doStartInput is not public on InputMethodService, so it is looked up by its signature
        // and opened with setAccessible; the final false means this is not a restart.
        Method doStartInput = android.inputmethodservice.InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(service, connection, editorInfo, false);
    }

    static void collectTexts(View view, List<String> texts) {
        // Hidden or gone views are skipped with their whole subtree, so texts inside invisible
        // containers never print; empty TextViews add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
