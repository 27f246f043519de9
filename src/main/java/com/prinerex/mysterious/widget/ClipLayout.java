/*
 * A FrameLayout that clips everything it draws, children included, to an oval or a rounded
 * rectangle inside its padding. init creates the path and an 8dp default corner radius. onMeasure
 * rebuilds the shape after each measure pass, and draw applies it around the normal drawing.
 */
package com.prinerex.mysterious.widget;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipLayout extends FrameLayout {
    public Path clipPath;
    /**
     * When true, an oval is used and cornerRadius is ignored.
     */
    public boolean circle;//是否显示圆形
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without the reset, each measure pass would add another shape, and under EVEN_ODD
        // overlapping shapes cancel each other out.
        clipPath.reset();
         if(circle){
             // Example: a 100x60 view with 10 px padding on every side gives the rect
             // (10,10,90,50).
             clipPath.addOval(new RectF(getPaddingLeft(),getPaddingTop(),getMeasuredWidth()
                             -getPaddingRight(),getMeasuredHeight()-getPaddingBottom())
                     , Path.Direction.CW);
         }else{
             clipPath.addRoundRect(new RectF(getPaddingLeft(),getPaddingTop(),getMeasuredWidth()
                             -getPaddingRight(),getMeasuredHeight()-getPaddingBottom())

                     , cornerRadius,cornerRadius, Path.Direction.CW);
         }
    }

    public ClipLayout(Context context) {
        super(context);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        init(context);
    }
    /**
     * Set in init to 8dp in pixels; a new value takes effect at the next measure.
     */
    public int cornerRadius=0;
    public final void init(Context context){
        clipPath=new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        // A ViewGroup that will not draw can have its draw() skipped, so this flag is cleared to
        // make sure the clipping override runs.
        setWillNotDraw(false);
        cornerRadius=AppUtils.dpToPx(8.0F, context);
    }
    @Override
    public void draw(Canvas canvas) {
    if(clipPath!=null){
        // The save and restoreToCount pair keeps the clip from affecting drawing that happens
        // after this view.
        int count=canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }else{
        super.draw(canvas);
    }
}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

}
