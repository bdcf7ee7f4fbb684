// Stand-in for FlycoTabLayout's MsgView (the library is not served): a round badge text view.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Badge fill and stroke colour are fixed here; the library's MsgView reads its badge style
        // attributes.
        background.setColor(Color.RED);
        background.setCornerRadius(1000);
        setBackground(background);
    }

    public void setStrokeWidth(int strokeWidth) {
        background.setStroke(strokeWidth, Color.WHITE);
    }
}
