/*
 * A grey full-width band, 20 dp tall, set off between form groups; setMargins changes its margins
 * and returns the view so that calls can be chained.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.tortezo.app.utils.Utils;

public class FormGroupSplitter extends View {
    private static final int color = Color.parseColor("#dfdfdf");

    public FormGroupSplitter(Context context) {
        super(context);
        init();
    }

    public FormGroupSplitter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FormGroupSplitter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(color);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Utils.dp(20)));
    }

    /**
     * Changes the params installed by init in place and asks for a new layout so the margins
     * apply; the values are in pixels.
     */
    public FormGroupSplitter setMargins(int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(l,t,r,b);
        requestLayout();
        return this;
    }
}
