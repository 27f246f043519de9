/*
 * A KeyboardView that reports a smaller width to its superclass: on every size change it subtracts
 * the left and right padding from the new width and passes the height and old size through
 * unchanged.
 */
package com.prinerex.mysterious.ime;

import android.annotation.TargetApi;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;

public class FontKeyboardView extends KeyboardView {


    public FontKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontKeyboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int paddingLeft = getPaddingLeft();
        // For example, w 1080 with 20 px of padding on each side reaches the superclass as 1040.
        // oldw is not adjusted.
        super.onSizeChanged(w - (paddingLeft + getPaddingRight()), h, oldw, oldh);
    }
}
