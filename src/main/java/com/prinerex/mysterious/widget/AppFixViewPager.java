/*
 * A ViewPager that swaps its internal scroller, through reflection, for a FixedScroller, so that
 * every page scroll runs with a LinearOutSlowIn curve for a set time (700 ms from the
 * constructors). setSpeed creates that scroller once and afterwards only changes its duration
 * field, which FixedScroller reads on each startScroll. On every attach to a window it clears the
 * pager's first-layout flag, refreshes the adapter and replays a scroll to the current page.
 */
package com.prinerex.mysterious.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.lang.reflect.Field;

/**
 * 修复ViewPager 的滑动速度问题，
 */
public class AppFixViewPager extends ViewPager {
    public AppFixViewPager(Context context) {
        // Delegates to the two-argument constructor, so both construction paths install the 700 ms
        // scroller.
        this(context, null);
    }

    /**
     * Null until setSpeed creates it; later speed changes only rewrite its duration.
     */
    public FixedScroller scroller;

    /**
     * Installs a FixedScroller into ViewPager's "mScroller" field, so page scrolls use the given
     * duration in ms. It returns early if the duration is unchanged. Any reflection failure is
     * only printed, and the default scroller stays in place.
     */
    private void setSpeed(int speed) {
        // Example: a second call with 700 after the constructor's call returns here without any
        // reflection.
        if (scroller != null && scroller.duration == speed) {
            return;
        }
        try {
            if (scroller == null) {
                Field mScroller;
                Class clazz=ViewPager.class;
                mScroller = clazz.getDeclaredField("mScroller");
                scroller=new FixedScroller(getContext(), new LinearOutSlowInInterpolator());
                scroller.duration = speed;

                mScroller.setAccessible(true);
                mScroller.set(this, scroller);

            }else{
                scroller.duration = speed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppFixViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 700 ms per page scroll, against FixedScroller's default of 300.
        setSpeed(700);
    }

    /**
     * When true, each attach refreshes the adapter and re-scrolls to the current page.
     */
    public boolean refreshOnAttach = true;
    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,boolean preventRequestLayout) {
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Forces the ViewPager field "mFirstLayout" to false on every attach. If this reflection
            // fails, the adapter refresh below is skipped too.
            Field isLayoutPass = ViewPager.class.getDeclaredField("mFirstLayout");
            isLayoutPass.setAccessible(true);
            isLayoutPass.set(this, false); // 强制值false

            if (refreshOnAttach && getAdapter() != null) {
                try {
                    getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: at page 3 it scrolls to 2, then 10 ms later back to 3; at page 0 both
                // calls target 0, because a negative index is clamped.
                final int currentItem = getCurrentItem();
                int pos= currentItem-1;
                 setCurrentItem(pos>=0?pos:0,true);
                // The captured index is restored on the view's handler 10 ms after the first
                // scroll starts.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentItem(currentItem,true);
                    }
                },10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Both startScroll overloads pass the duration field to Scroller, so any duration that
     * ViewPager computes is ignored.
     */
    public class FixedScroller extends Scroller {

        public int duration = 300;// 滚动速度

        public FixedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // this.duration, not the parameter, is what reaches Scroller.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }
}
