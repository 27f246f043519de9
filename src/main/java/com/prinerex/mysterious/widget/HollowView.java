/*
 * A full-view overlay, for guide screens, that draws everything except a rounded-rectangle hole
 * over a target view. showAt stores the target and radius and schedules updateHollowPath 300 ms
 * later, and onMeasure also rebuilds the path. draw clips to the path, and because its fill type
 * is inverse, the clip covers only the area outside the rectangle.
 */
package com.prinerex.mysterious.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * 挖孔的view,可做引导
 */
public class HollowView extends View {
    public Path hollowPath;
    public View targetView;
    /**
     * Corner radius in pixels for both axes of the hole.
     */
    public int radius;
    public HollowView(Context context) {
        super(context);
        init();
    }

    public HollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HollowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public static void refreshHole(HollowView hollowView) {
        hollowView.updateHollowPath();

    }

    /**
     * Display width in pixels, read through the deprecated Display.getWidth.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getWidth();
    }

    public final void init() {
        hollowPath = new Path();
        // Inverse fill makes the clip region everything outside the added shape, which produces
        // the hole. An empty path therefore clips nothing away.
        hollowPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        setWillNotDraw(false);
    }

    /**
     * 在指定的view位置挖出圆角孔
     */
    public void showAt(View targetView, int radius) {
        this.targetView = targetView;
        this.radius = radius;
        // The hole is rebuilt on the view's handler after 300 ms; until then, or until the next
        // measure, the previous hole stays.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHole(HollowView.this);
            }
        }, 300);
    }

    public final void updateHollowPath() {
        // With no target, the path keeps its last shape; at first that is empty, so the whole view
        // is drawn.
        if (targetView == null) {
            return;
        }
        //源码中获得状态栏高度的方法
        Resources res = Resources.getSystem();
        // Status bar height in pixels, taken from the platform dimen resource.
        int statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        //获取view在window中的坐标，所以这里要减去状态栏的高度


        hollowPath.reset();
        int[] posXY = new int[2];
        targetView.getLocationInWindow(posXY);
        // Window coordinates include the status bar, so this places the hole as if the overlay
        // starts just below it. Example: a target at window y 300 with a 72 px status bar gives a
        // hole top of 228.
        posXY[1] = posXY[1] - statusBarHeight;
        hollowPath.addRoundRect(new RectF(posXY[0], posXY[1], posXY[0] + targetView.getWidth(), posXY[1] + targetView.getHeight()), radius, radius, Path.Direction.CCW);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (hollowPath != null) {
            int count = canvas.save();
            canvas.clipPath(hollowPath);

            super.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-derives the hole on every measure, so layout changes to this view refresh it.
        updateHollowPath();
    }
}
