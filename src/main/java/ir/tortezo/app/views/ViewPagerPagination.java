/*
 * A row of small dots for a paged view. setCount rebuilds one dot per page. setActive selects the
 * new dot and unselects only the previously active one, so the pagination_dot drawable's selected
 * state marks the current page.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;

public class ViewPagerPagination extends LinearLayout {

    ArrayList<View> dots = new ArrayList<>();
    int count = 0;
    int active = -1;

    public ViewPagerPagination(Context context) {
        super(context);
        init();
    }

    public ViewPagerPagination(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void initDots() {
        removeAllViews();
        // Empties the list together with the removed child views, so dots and children always
        // match one to one.
        dots.removeAll(dots);
        for (int i = 0; i < count; i++) {
            View v = getDot();
            dots.add(v);
            addView(v);
        }
    }

    public void setCount(int count) {
        this.count = count;
        initDots();
    }

    /**
     * Example: with active at 1, setActive(3) selects dot 3 and unselects dot 1 in one pass. A
     * value outside the dots selects nothing but is still stored as active.
     */
    public void setActive(int val) {
        int i = 0;
        for (View v : dots) {
            if (i == val)
                v.setSelected(true);
            else if (i == active)
                v.setSelected(false);
            i++;
        }
        active = val;
    }

    public View getDot() {
        View v = new View(getContext());
        int size = (int) Utils.dp(7);
        LayoutParams lp = new LayoutParams(size, size);
        // The margins are 5 raw pixels, while the dot size is 7dp.
        lp.setMargins(5, 5, 5, 5);
        v.setBackgroundResource(R.drawable.pagination_dot);
        v.setLayoutParams(lp);
        return v;
    }
}
