/*
 * A FrameLayout that lays its children side by side as pages, each one the full inner width. It
 * shows one page at a time by scrolling horizontally. The current page index is kept in pos and
 * moved with scrollPos, left and right. Every addView variant forces the child to match the
 * parent, so each page fills the view.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SuckView extends FrameLayout {



    /**
     * Index of the page currently scrolled to; only scrollPos changes it.
     */
    private int pos;



    public SuckView(Context context) {
        super(context);
        pos = 0;
        init();
    }

    public SuckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pos = 0;
        init();
    }

    public SuckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pos = 0;
        init();
    }


    public void init() {

    }


    public void scrollPos(int p) {
        pos = p;
        // The scroll offset is the page index times the view width; for example, p = 2 at width
        // 1080 scrolls to x = 2160. Before the first layout the width is 0, so pos is recorded but
        // no scroll happens.
        scrollTo(pos * getWidth(), 0);
    }

    public void safeScrollPos(int p) {
        // Only the upper end is clamped: with 3 children, p = 5 becomes 2. Keeping values at 0 or
        // above is left to the caller, as left() does.
        scrollPos(p + 1 > getChildCount() ? getChildCount() - 1 : p);
    }

    @Override
    public void addView(View child) {
        // Any layout params on the child are replaced so it fills the whole page.
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // This variant changes the caller's params object in place instead of replacing it.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The width and height arguments are ignored.
        super.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    public int getItemsCount() {
        return getChildCount();
    }
    public boolean hasLeft() {
        return pos > 0;
    }
    public boolean hasRight() {
        // With no children this is false, because pos is never below -1.
        return pos < (getItemsCount() - 1);
    }
    public int getPos() {
        return pos;
    }
    public void left() {
        safeScrollPos(Math.max(pos - 1, 0));
    }
    public void right() {
        // On the last page safeScrollPos clamps the index back to that page, so the view does not
        // move.
        safeScrollPos(pos + 1);
    }

    // Places children side by side, each one a full page wide
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("SuckView", "onLayout");
        int count = getChildCount();

        Log.d("SuckView.getChildCount()", (count + ""));

        int screenWidth = getWidth();
        int screenHeight = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int childWidth = screenWidth - (paddingLeft + paddingRight);
        int childHeight = screenHeight - (paddingTop + paddingBottom);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // With childWidth 1000, child 2 spans x from 2000 to 3000. Padding shrinks each page's
            // size but is not added to its left or top position.
            int newL = i * childWidth;
            int newT = 0;
            int newR = (i + 1) * childWidth;
            int newB = childHeight;

            child.layout(newL, newT, newR, newB);
        }
    }
}
