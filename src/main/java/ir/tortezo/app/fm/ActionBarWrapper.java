/*
 * Forces its own height to the action bar height from Units, shrunk only when the parent gives an
 * AT_MOST limit below it, and then measures its children with that exact height. The width spec is
 * passed through unchanged.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ir.tortezo.app.utils.Units;

public class ActionBarWrapper extends FrameLayout {

    public ActionBarWrapper(@NonNull Context context) {
        super(context);
    }

    public ActionBarWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBarWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int actionBarsHeight = Units.getActionBarHeight();

        // The height is always exact: the action bar height, capped by the parent's limit
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                // With AT_MOST 100 and a bar height of 150, the result is 100; with AT_MOST 200 it
                // stays 150.
                if (actionBarsHeight > height) {
                    actionBarsHeight = height;
                }
                break;
            case MeasureSpec.EXACTLY:
                // An EXACTLY size from the parent is ignored and replaced by the action bar
                // height.
                actionBarsHeight = Units.getActionBarHeight();
                break;
            // With no limit, the full action bar height is kept.
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        int exactHeightSpec = MeasureSpec.makeMeasureSpec(actionBarsHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, exactHeightSpec);
    }
}
