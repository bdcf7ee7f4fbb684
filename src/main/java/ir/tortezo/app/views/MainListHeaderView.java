/*
 * Builds a header holding an auto-advancing image carousel: a ViewPager that fills the remaining
 * height, above a page indicator. init wires a page-change listener that keeps the indicator in
 * sync and records whether the pager is mid-scroll. It then swaps in a fixed-speed scroller by
 * reflection and installs the three-page sample adapter, which also starts the timer. The timer is
 * a self-reposting Runnable on App.get().looper. Each tick advances one page, wraps from the last
 * page to the first, and skips its step while a scroll is under way.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.utils.Utils;

import java.lang.reflect.Field;

public class MainListHeaderView extends LinearLayout {

    /**
     * Milliseconds between automatic page advances, so the timer steps every five seconds.
     */
    public static final long DEFAULT_DELAY = 5000;
    private ViewPagerPagination pagination;
    public CViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Written by onPageScrollStateChanged and read by the paging Runnable. It is true whenever the
     * pager is not idle.
     */
    private boolean animating = false;
    /**
     * Holds the scheduled Runnable so stopPaging can remove it. It stays null until startPaging
     * first runs.
     */
    private Runnable pager = null;

    public MainListHeaderView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.viewPager = new CViewPager(getContext());
        // Height 0 with weight 1 lets the pager take whatever vertical space the pagination row
        // leaves.
        this.viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.setPadding(0, 0, 0, 0);
        viewPager.setClipToPadding(false);
        addView(viewPager);
        this.pagination = new ViewPagerPagination(getContext());
        this.pagination.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.pagination.setPadding(0, (int) Utils.dp(5), 0, (int) Utils.dp(5));
        addView(this.pagination);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is the adapter index, which matches the indicator count set in
                // setAdapter.
                pagination.setActive(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While the user drags or the pager settles,
                // animating is true, so the timer skips a step instead of moving the page under
                // the user.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    animating = false;
                } else {
                    animating = true;
                }
            }
        });
        setSmoothScoller();
        setAdapter(new ViewPagerAdapter());
    }

    /**
     * Replaces ViewPager's private mScroller field with a FixedSpeedScroller, so page changes,
     * including the timed ones, animate at that scroller's speed. If the field is missing or
     * cannot be set, the exception is swallowed and the default scroller stays.
     */
    public void setSmoothScoller() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            final CViewPager.FixedSpeedScroller mScroller = new CViewPager.FixedSpeedScroller(getContext());
            scroller.set(viewPager, mScroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * The indicator's count and active dot are read only after the pager holds the adapter.
     * startPaging then restarts the timer, so the first automatic step comes DEFAULT_DELAY after
     * the new adapter is set.
     */
    public void setAdapter(ViewPagerAdapter adapter) {
        this.adapter = adapter;
        this.viewPager.setAdapter(this.adapter);
        this.pagination.setCount(this.adapter.getCount());
        this.pagination.setActive(this.viewPager.getCurrentItem());
        startPaging();
    }

    /**
     * Calling stopPaging first removes any earlier Runnable, so repeated calls never leave two
     * timers advancing the pager.
     */
    public void startPaging() {
        stopPaging();

        pager = new Runnable() {
            @Override
            public void run() {
                if (!animating) {
                    // With 3 pages, last is 2. From page 2 the pager jumps back to 0; otherwise it
                    // steps 0 to 1 to 2.
                    int last = adapter.getCount() - 1;
                    if (viewPager.getCurrentItem() == last) {
                        viewPager.setCurrentItem(0);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
                // The Runnable reposts itself even on a skipped tick, so the cycle runs until
                // stopPaging removes it.
                App.get().looper.postDelayed(this, DEFAULT_DELAY);
            }
        };

        App.get().looper.postDelayed(pager, DEFAULT_DELAY);
    }

    /**
     * pager is left set after removal, so a later call just asks the looper to remove it again.
     */
    public void stopPaging() {
        if (pager == null) {
            return;
        }
        App.get().looper.removeCallbacks(pager);
    }

    private static final class ViewPagerItemView extends FrameLayout {

        public View inner;

        public ViewPagerItemView(Context context) {
            super(context);
            init();
        }

        public void init() {
            this.inner = new View(getContext());
            addView(inner);
        }
    }

    /**
     * Serves exactly three pages, each a frame whose inner view shows a sample cover drawable.
     * Pages are plain views, so isViewFromObject compares by identity.
     */
    private static final class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ViewPagerItemView item = new ViewPagerItemView(container.getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(item);
            // Position 0, and any position other than 1 or 2, keeps the first cover.
            int drawable = R.drawable.sample_cover_1;
            if (position == 1) {
                drawable = R.drawable.sample_cover_2;
            } else if (position == 2) {
                drawable = R.drawable.sample_cover_3;
            }
            item.inner.setBackgroundResource(drawable);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
