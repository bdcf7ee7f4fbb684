package ir.tortezo.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

/**
 * ViewPager whose page changes can be slowed down by putting a FixedSpeedScroller into its
 * mScroller field (see MainListHeaderView.setSmoothScoller).
 */
public class CViewPager extends ViewPager {

    public CViewPager(Context context) {
        super(context);
    }

    /**
     * Scroller that takes DURATION ms for every scroll, whatever distance and duration are asked.
     */
    public static class FixedSpeedScroller extends Scroller {

        public static final int DURATION = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, DURATION);
        }
    }
}
