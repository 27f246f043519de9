/*
 * Static helpers that all work through the application instance: they check whether the app's
 * input method is enabled and selected, log named events, read assets as text, convert dp to
 * pixels, paint a gradient onto text and fill in the trial-price text. The price path shares state
 * with billing. bindTrialText reads priceLoaded and localPrice, and while the price is not loaded
 * it asks BillingController.instance for the yearly sku details and hands the answer to a
 * PriceLoadCallback. MySteriousApplication.instance must be set before any of these helpers is
 * called.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.dialog.GradientTextView;
import app.permission.PriceLoadCallback;

import billing.BillingController;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;
import com.prinerex.mysterious.ime.MysteriousInputMethodService;

import io.branch.referral.util.BranchEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the screens: keyboard state, events, assets, sizes and the trial price.
 */
public class AppUtils {
    /**
     * The yearly subscription whose price the trial texts show.
     */
    public static final String YEARLY_SKU = "com.hellofont.year";

    /**
     * True once the store has given the price in this run; localPrice then holds it.
     */
    public static boolean priceLoaded;
    public static String localPrice;

    /**
     * Both keyboard checks compare system entries against this component, and a new one is built
     * on every call.
     */
    private static ComponentName keyboardComponent() {
        return new ComponentName(MySteriousApplication.instance, MysteriousInputMethodService.class);
    }

    /**
     * True when this input method is in the system's list of enabled ones.
     */
    public static boolean isKeyboardEnabled() {
        InputMethodManager imm = (InputMethodManager) MySteriousApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (keyboardComponent().equals(info.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this input method is the selected default one.
     */
    public static boolean isKeyboardSelected() {
        String current = Settings.Secure.getString(MySteriousApplication.instance.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened component name. A missing setting gives null and returns
        // false, and a malformed value unflattens to null, which equals treats as no match.
        return current != null && keyboardComponent().equals(ComponentName.unflattenFromString(current));
    }

    public static void logEvent(String name) {
        new BranchEvent(name).logEvent(MySteriousApplication.instance);
    }

    /**
     * The whole asset as text; an unreadable asset gives an empty string.
     */
    public static String readAssetText(String name, String charset) {
        // try-with-resources closes the stream on both paths, and the loop copies the asset in
        // 8192-byte chunks until read returns -1.
        try (InputStream in = MySteriousApplication.instance.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The charset is looked up by name here. An unknown name throws
            // UnsupportedEncodingException, which is an IOException, so it also ends in the empty
            // string.
            return out.toString(charset);
        } catch (IOException e) {
            Log.e("AppUtils", "Cannot read asset " + name, e);
            return "";
        }
    }

    public static int dpToPx(float dp) {
        return dpToPx(dp, MySteriousApplication.instance);
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Paints the text with GradientTextView's colours, from top to bottom or, when diagonal, from
     * corner to corner of the text.
     */
    public static void styleTitle(TextView textView, boolean diagonal) {
        // The width is that of the whole text measured as one line, so for wrapped text the
        // diagonal spans the unwrapped length, while the height is a single line.
        float width = textView.getPaint().measureText(textView.getText().toString());
        float height = textView.getLineHeight();
        // An x end of zero makes the gradient vertical, and CLAMP extends the edge colours past
        // the measured box.
        textView.getPaint().setShader(new LinearGradient(0, 0, diagonal ? width : 0, height,
                GradientTextView.COLORS, null, Shader.TileMode.CLAMP));
        textView.invalidate();
    }

    /**
     * Shows the yearly price in the trial text: the price known from the store, else the one
     * cached under "localPrice", while the store is asked for it. With neither, the text stays.
     */
    public static void bindTrialText(TextView textView, boolean appendDollar) {
        String format = textView.getContext().getString(R.string.trial_price);
        // Once loaded, the store value wins; before that the cached preference is used, and its
        // empty default means nothing is written yet.
        String price = priceLoaded ? localPrice : PreferenceManager.getDefaultSharedPreferences(textView.getContext()).getString("localPrice", "");
        if (!TextUtils.isEmpty(price)) {
            // After formatting, every dollar sign in the result, whether it came from the format
            // or from the price, is kept or removed by appendDollar: with the flag false, a
            // formatted "$9.99" becomes "9.99".
            textView.setText(String.format(format, price).replace("$", appendDollar ? "$" : ""));
        }
        if (!priceLoaded) {
            // Each call made while the price is unloaded starts another query, even if an earlier
            // one has not answered yet.
            BillingController.instance.querySkuDetails(YEARLY_SKU).addCallback(new PriceLoadCallback(textView, format, appendDollar));
        }
    }
}
