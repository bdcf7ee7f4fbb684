/*
 * A FrameLayout that, when constructed, adds one horizontal, vertically centred LinearLayout
 * holder that fills it, and setView appends each given view to that holder. It also counts how
 * often it is attached to a window and, through needAnimation, compares that count with a
 * threshold set by animateOnAttach or animateOnEveryAttach. The rtl flag is stored here and passed
 * on to the holder. getItemBg builds a background that draws only in the pressed state.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ActionBar extends FrameLayout{
    private ActionBarHolder actionBarHolder = null;
    protected boolean rtl = false;
    /**
     * Incremented in onAttachedToWindow, so it counts every attach, including re-attaches after
     * the view was detached.
     */
    private int attachedCount = 0;
    /**
     * Threshold for needAnimation, where Integer.MAX_VALUE means animate on every call. Starting
     * at 1 with no attaches, the first call returns true because 1 >= 0.
     */
    private int animateCount = 1;
    public ActionBar(@NonNull Context context) {
        super(context);
        init();
    }

    public ActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void rtl(boolean rtl){
        this.rtl = rtl;
        getActionBarHolder().rtl(rtl);
    }
    public boolean rtl(){
        return rtl;
    }
    private void init(){
        getActionBarHolder();
    }
    /**
     * Creates the holder once and adds it as a child. init calls this from every constructor, so
     * the holder exists before any setView, and the null check keeps later calls from adding a
     * second holder.
     */
    protected ActionBarHolder getActionBarHolder(){
        if(actionBarHolder == null){
            actionBarHolder = new ActionBarHolder(getContext());
            actionBarHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            actionBarHolder.setGravity(Gravity.CENTER_VERTICAL);
            addView(actionBarHolder);
        }
        return actionBarHolder;
    }
    public void setView(View view){
        // The view gets LinearLayout params because its parent is the holder. Views are appended,
        // never replaced.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        getActionBarHolder().addView(view);
    }
    static final class ActionBarHolder extends LinearLayout {
        private boolean rtl = false;
        public ActionBarHolder(Context context) {
            super(context);
            init();
        }

        public void rtl(boolean rtl){
            this.rtl = rtl;
        }

        public void init(){
            setOrientation(HORIZONTAL);
        }

    }


    /**
     * Returns a new StateListDrawable on each call, so each view gets its own instance. Only the
     * pressed state has a drawable, which paints the whole canvas in one fixed color; calls to set
     * alpha or a color filter have no effect.
     */
    public static StateListDrawable getItemBg(){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                Paint p = new Paint();
                p.setColor(Color.parseColor("#231f4397"));
                canvas.drawPaint(p);
            }

            @Override
            public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        });
        return drawable;
    }


    public int getAttachedCount() {
        return attachedCount;
    }

    /**
     * The comparison uses the old value, then animateCount grows by one per call. Example:
     * attachedCount 3 and animateOnAttach(2) give animateCount 5, so this returns true and leaves
     * 6. After animateOnEveryAttach animateCount stays at the maximum, so every call returns true.
     */
    public boolean needAnimation(){
        return animateCount == Integer.MAX_VALUE || animateCount++ >= attachedCount;
    }
    public void animateOnAttach(int count){
        // Counts from the current attach total: attachedCount 2 and count 3 set the threshold to
        // 5.
        animateCount = attachedCount + count;
    }
    public void animateOnEveryAttach(){
        // This value makes needAnimation return before the increment, so the counter never
        // overflows.
        animateCount = Integer.MAX_VALUE;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedCount++;
    }

}
