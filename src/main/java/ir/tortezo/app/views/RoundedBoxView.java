/*
 * Vertical LinearLayout with the box_bg drawable as background and Utils.dp(11) of padding on all
 * four sides; ServiceView and SpecialtyView use it as the card for a heading and a body text.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

public class RoundedBoxView extends LinearLayout {

    public RoundedBoxView(Context context) {
        super(context);
        init();
    }

    public RoundedBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.box_bg);
        setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Utils.dp(11);
        setPadding(padding, padding, padding, padding);
    }
}
