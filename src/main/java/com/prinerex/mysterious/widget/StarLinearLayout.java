/*
 * A centered horizontal row of five star ImageViews built in init. setStar shows the first count
 * stars as checked and the rest as default.
 */
package com.prinerex.mysterious.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prinerex.mysterious.R;

/**
 * 五颗星，有选中颜色的控件
 */
public class StarLinearLayout extends LinearLayout {
    public StarLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public StarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public StarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public final void init(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Adds five children, each wrap_content and showing the default star.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.star_default);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            addView(imageView);
        }
    }

    /**
     * Example: count 3 checks indices 0–2 and resets 3–4; a count of 0 or less checks none, and 5
     * or more checks all. Every child is cast to ImageView, so any child added later must also be
     * one.
     */
    public void setStar(int count) {
        int index;
        for (index = 0; index < getChildCount(); index++) {
            ((ImageView) getChildAt(index)).setImageResource(index<count?R.mipmap.star_checked:R.mipmap.star_default);
        }

    }
}
