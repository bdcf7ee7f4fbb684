/*
 * Cross-fades between background resources using two stacked full-size views. items holds the
 * resource ids. switchBackground paints the hidden view, fades it in and fades the visible one
 * out, and current records which view is on top. setItems has to come first, since it shows item 0
 * and switchBackground on an empty list throws.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CBackgroundFader extends FrameLayout {
    public AlphaAnimation fadeIn, fadeOut;
    public View view1, view2;
    /**
     * 1 while view1 shows the active background, 2 while view2 does.
     */
    public int current = 1;
    public ArrayList<Integer> items = new ArrayList<>();

    public CBackgroundFader(Context context) {
        super(context);
        initViews();
    }

    public CBackgroundFader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void initViews() {
        view1 = new View(getContext());
        view2 = new View(getContext());

        // One LayoutParams instance is shared by both children.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view1.setLayoutParams(lp);
        view2.setLayoutParams(lp);

        addView(view1);
        addView(view2);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setFillEnabled(true);
        // Fill before and after holds alpha at its start value before the 300 ms run and at its
        // end value afterwards, so a faded-out view stays invisible.
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(300);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setFillEnabled(true);
        fadeOut.setFillBefore(true);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(300);
    }

    public void switchBackground(int which) {
        // Throws IndexOutOfBoundsException when which is outside items.
        int res = items.get(which);

        // From current 1, view2 gets the new resource and fades in on top. The next call paints
        // view1 and flips back.
        if (current == 1) {
            view2.setBackgroundResource(res);
            view2.startAnimation(fadeIn);
            view1.startAnimation(fadeOut);

            current = 2;
        } else if (current == 2) {
            view1.setBackgroundResource(res);
            view1.startAnimation(fadeIn);
            view2.startAnimation(fadeOut);

            current = 1;
        }
    }

    /**
     * An empty list throws on the call to switchBackground(0).
     */
    public void setItems(ArrayList<Integer> items) {
        this.items = items;
        switchBackground(0);
    }

}
