/*
 * A vertical container for one search result whose content comes from the result's view model.
 * setContentSearchItem clears any earlier children and adds the single root view and layout
 * parameters that the view model creates. It also stores whether to animate. When the view is
 * attached with that flag set, it plays the grid_item_anim resource on itself. createTitleView
 * returns a bold, right-aligned title TextView for callers, and split appends a thin gray divider
 * to this container.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.models.search.ViewResultItem;
import ir.tortezo.app.utils.Colors;
import ir.tortezo.app.utils.Utils;

public class ContentSearchItemView extends LinearLayout {


    private static final int BREAKER_BG = Color.parseColor("#60eaeaea");
    private static final int TITLE_COLOR = Color.parseColor("#1F4397");
    private static final int SUBTITLE_COLOR = Color.parseColor("#00992e");
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to affect
     * that attach.
     */
    private boolean doPerformAnimation = false;

    public ContentSearchItemView(Context context) {
        super(context);
        init();
    }

    public ContentSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public ContentSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init(){
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView createTitleView(){
        TextView result = new TextView(getContext());
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP ,14 );
        result.setTextColor(Colors.title(TITLE_COLOR));
        result.setTypeface(null, Typeface.BOLD);
        result.setGravity(Gravity.RIGHT);
        return  result;
    }

    public void setContentSearchItem(ViewResultItem contentSearchItem, boolean withAnim){
        doPerformAnimation = withAnim;
        // Clearing the children first lets the same view be reused for another result without old
        // content piling up.
        removeAllViews();
        ViewGroup.MarginLayoutParams rootLayoutParams = contentSearchItem.getViewModel().createLayoutParams();
        View root = contentSearchItem.getViewModel().createView(getContext());
        root.setLayoutParams(rootLayoutParams);
        addView(root);
    }

    /**
     * Appends a divider 1 dp tall that spans the full width minus 14 dp on each side, in gray at
     * alpha 50 of 255.
     */
    public void split(){
        View splitter = new View(getContext());
        ViewGroup.MarginLayoutParams splitterParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Utils.dp(1));
        splitterParams.rightMargin = splitterParams.leftMargin = (int)Utils.dp(14);
        splitter.setBackgroundColor(Color.argb(50 , 150,150,150));
        splitter.setLayoutParams(splitterParams);
        addView(splitter);
    }


    /**
     * Changes visibility only when it differs from the current state. hide uses GONE, so the view
     * also gives up its space.
     */
    private void show(View target){
        if(target.getVisibility() == View.VISIBLE)
            return;
        target.setVisibility(View.VISIBLE);
    }
    private void hide(View target){
        if(target.getVisibility() == View.GONE)
            return;
        target.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach while the flag stays true, including each time the same view is
        // attached again.
        if(doPerformAnimation){
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim);
            this.startAnimation(animation);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.item_content_anim);
            anim.setStartOffset(70);
        }
    }

    public void setAnimationEnabled(boolean b) {
        doPerformAnimation = b;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
