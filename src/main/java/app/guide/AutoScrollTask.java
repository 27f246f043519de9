/*
 * Moves the shared pager forward one page with animation, then reposts itself on the adapter's
 * handler every 2.8 seconds for as long as the pause flag stays clear.
 */
package app.guide;

public class AutoScrollTask implements Runnable {
    public final DemoPagerAdapter pager;

    public AutoScrollTask(DemoPagerAdapter demoPagerAdapter) {
        pager = demoPagerAdapter;
    }

    @Override
    public void run() {
        // Returning without reposting ends the loop, so the task must be posted again to resume.
        if (pager.autoScrollPaused) {
            return;
        }
        int currentItem = pager.viewPager.getCurrentItem() + 1;
        // Wraps to page 0 after the last of the 500 pages from getCount().
        if (currentItem >= pager.getCount()) {
            currentItem = 0;
        }
        pager.viewPager.setCurrentItem(currentItem, true);
        pager.handler.postDelayed(this, 2800L);
    }
}
