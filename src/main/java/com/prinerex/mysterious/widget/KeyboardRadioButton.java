/*
 * A RadioButton that, after its normal drawing, paints a 10dp lock icon in its top-right corner
 * unless locked is true. setIsLock only stores the flag and does not request a redraw, so the
 * change shows at the next draw.
 */
package com.prinerex.mysterious.widget;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.prinerex.mysterious.R;

@SuppressLint("AppCompatCustomView")
public class KeyboardRadioButton extends RadioButton {
    public KeyboardRadioButton(Context context) {
        super(context);
    }

    public KeyboardRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Drawable upDrawable;
    //为true时不绘制锁icon
    public boolean locked;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!locked){
            // The drawable is loaded and bounded once, on the first draw. Its bounds use the width
            // at that moment, so a later resize does not move the icon. Example: 120 px wide with
            // 10dp = 30 px gives bounds (90,0,120,30).
            if (upDrawable == null) {
                upDrawable = getResources().getDrawable(R.drawable.button_board_lock);
                int lockWidth=AppUtils.dpToPx(10.0F);
                int lockHeight=AppUtils.dpToPx(10.0F);
                upDrawable.setBounds(getWidth()-lockWidth, 0, getWidth(), lockHeight);
            }
            upDrawable.draw(canvas);
        }
    }

    public void setIsLock(boolean locked) {
        this.locked = locked;
    }
}
