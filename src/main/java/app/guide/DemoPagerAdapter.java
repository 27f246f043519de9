/*
 * Drives a ViewPager that seems endless. It reports 500 pages, starts at page 250 and maps each
 * position onto eight demo images by remainder, so the images repeat in both directions. Views the
 * pager removes are queued and reused by instantiateItem. A depth transformer fades and shrinks
 * pages as they move away from the centre. The handler, pager and pause flag are public state that
 * AutoScrollTask reads to move this pager.
 */
package app.guide;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinerex.mysterious.R;
import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DemoPagerAdapter extends PagerAdapter {
    public List<Integer> demoImages;
    public Handler handler;
    public LinkedList<ViewGroup> recycledViews;
    public ViewPager viewPager;
    /**
     * Starts true, so AutoScrollTask does nothing until this flag is cleared.
     */
    public boolean autoScrollPaused = true;
    public Runnable autoScrollRunnable;

    public DemoPagerAdapter(ViewPager pager) {
        this.recycledViews = new LinkedList<>();
        this.handler = new Handler();
        this.demoImages = new ArrayList<>();
        this.viewPager = pager;
        pager.setPageTransformer(true, new DepthPageTransformer());
        // negative margin of half the screen width, so neighbouring pages overlap
        pager.setPageMargin((int) (-((WindowManager) MySteriousApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.5f / 6.5d));
        // Keeps up to five pages on each side attached, so the overlapping neighbours stay drawn
        // and the transformer can style them.
        pager.setOffscreenPageLimit(5);
        this.viewPager.setAdapter(this);
        // Starting in the middle of the 500 positions leaves 250 steps of room for swiping
        // backwards.
        pager.setCurrentItem(250);
        this.demoImages.add(R.mipmap.keyboard_demo_1);
        this.demoImages.add(R.mipmap.keyboard_demo_2);
        this.demoImages.add(R.mipmap.keyboard_demo_3);
        this.demoImages.add(R.mipmap.keyboard_demo_4);
        this.demoImages.add(R.mipmap.keyboard_demo_5);
        this.demoImages.add(R.mipmap.keyboard_demo_6);
        this.demoImages.add(R.mipmap.keyboard_demo_7);
        this.demoImages.add(R.mipmap.keyboard_demo_8);
    }

    @Override
    public int getCount() {
        // The fixed count makes eight images look endless. Position 499 is the last one, and
        // AutoScrollTask wraps from there to 0.
        return 500;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so comparing identity is
        // enough.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached here before it is queued, so instantiateItem can add it to the
        // container again without a parent conflict.
        container.removeView((View) object);
        this.recycledViews.add((ViewGroup) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // A page removed earlier is reused before a new one is made.
        ViewGroup page = this.recycledViews.poll();
        if (page == null) {
            page = new FrameLayout(viewGroup.getContext());
            page.addView(new ImageView(viewGroup.getContext()));
        }
        ((ImageView) page.getChildAt(0)).setImageResource(this.demoImages.get(i % this.demoImages.size()));
        viewGroup.addView(page);
        return page;
    }

    /**
     * Position 0 is the centred page, and ±1 is a full page to either side.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        public float alphaFactor = 0.7f;
        public float scaleFactor = 0.2f;

        public DepthPageTransformer() {
        }

        @Override
        public void transformPage(View view, float position) {
            float scale;
            // A centre pivot makes each page shrink toward its middle rather than toward a corner.
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            // Beyond ±1 the values equal those at |position| = 1, so nothing jumps at the edge.
            if (position < -1.0f || position > 1.0f) {
                view.setAlpha(1.0f - this.alphaFactor);
                view.setScaleX(1.0f - this.scaleFactor);
                scale = 1.0f - this.scaleFactor;
            } else {
                float abs = Math.abs(position);
                // Example: position -0.5 gives alpha 1 - 0.7 * 0.5 = 0.65 and scale 1 - 0.2 * 0.5
                // = 0.9. Position 0 keeps full size and opacity.
                view.setAlpha(1.0f - (this.alphaFactor * abs));
                view.setScaleX(1.0f - (this.scaleFactor * abs));
                scale = 1.0f - (abs * this.scaleFactor);
            }
            view.setScaleY(scale);
        }
    }
}
