/*
 * A horizontally scrolling strip of pill-shaped text tags. init fills an inner horizontal
 * LinearLayout with twenty sample TagView labels, marks some of them selected, and starts an entry
 * animation. On attach, a scroll to the right end is posted; on detach, the animation is cleared.
 * Through a shared color state list and its setSelected override, TagView shows selected tags in
 * white bold text and unselected ones in blueColor at normal weight.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

import java.util.Random;

public class TagWrapperView extends HorizontalScrollView {

    private LinearLayout holder = null;

    public TagWrapperView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The scroll view gets twice this on every side. Each tag gets it as its left and right
        // margin, so neighbouring tags sit 12dp apart.
        int padding = (int) Utils.dp(6);
        setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        // With clipping off, tags can scroll into the padded area instead of being cut off at its
        // inner edge.
        setClipToPadding(false);
        setHorizontalScrollBarEnabled(false);

        holder = new LinearLayout(getContext());
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A single LayoutParams instance is shared by all twenty tags.
        margin.setMargins(padding, 0, padding, 0);
        for (int i = 0; i < 20; i++) {
            TextView tv = new TagView(getContext());
            tv.setText("tag" + i);
            // Indices 0, 6, 12 and 18 start selected.
            if (i % 6 == 0)
                tv.setSelected(true);
            holder.addView(tv, margin);
        }
        addView(holder);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_content_anim));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public int randomBackgroundColor() {
        // Each channel comes from its own Random instance. nextInt(255) yields 0 to 254 because
        // the bound is exclusive.
        Random r = new Random();
        int red = r.nextInt(255);
        r = new Random();
        int green = r.nextInt(255);
        r = new Random();
        int blue = r.nextInt(255);
        return Color.rgb(red, green, blue);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred through the view's message queue instead of running inside onAttachedToWindow,
        // so the strip opens scrolled to its right end.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private final static class TagView extends TextView {

        /**
         * Shared by every tag: it is the unselected text color and the selected background color.
         */
        private static int blueColor = Color.parseColor("#1F4397");
        private static final int padding = (int) Utils.dp(8);
        private static final int paddingV = (int) Utils.dp(6);

        private static ColorStateList textColorCl = null;
        private static ColorStateList bgColorCl = null;

        public TagView(Context context) {
            super(context);
            init();
        }

        private void init() {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(padding, paddingV, padding, paddingV);
            setTextColor(getTextColorStateList());
            setBackgroundResource(R.drawable.tag_bg);
        }

        /**
         * Built lazily on the first call and reused by every TagView. The selected state maps to
         * white and any other state maps to blueColor.
         */
        public final static ColorStateList getTextColorStateList() {
            if (textColorCl == null)
                textColorCl = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}},
                        new int[]{Color.WHITE, blueColor});
            return textColorCl;
        }

        /**
         * Maps selected to blueColor and unselected to transparent. init does not apply it; it
         * uses the tag_bg drawable instead.
         */
        public final static ColorStateList getBgColorStateList() {
            if (bgColorCl == null)
                bgColorCl = new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}},
                        new int[]{blueColor, Color.TRANSPARENT});
            return bgColorCl;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
