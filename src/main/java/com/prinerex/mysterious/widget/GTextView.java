/*
 * A GradientTextView that builds a typeface from the asset font "a_font.ttf" in each constructor
 * and applies it.
 */
package com.prinerex.mysterious.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import app.dialog.GradientTextView;

public class GTextView extends GradientTextView {
    public GTextView(Context context) {
        super(context);
        applyFont();
    }

    public GTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public GTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    public final void applyFont() {
        // Skipped in the layout editor's edit mode, so previews keep the default typeface. Outside
        // it, every instance creates its own Typeface from the assets.
        if(!isInEditMode()){
            Typeface typeface = Typeface
                    .createFromAsset(getContext().getAssets(),
                            "a_font.ttf");
            setTypeface(typeface);
        }
    }
}
