/*
 * A horizontal title bar whose children are, in order: a menu view, a weighted text column, and an
 * icon. The text column holds a bold marquee title above an optional gray subtitle. The subtitle
 * and icon start GONE. setSubtitle and setIconResource show or hide them depending on whether a
 * value is given. addMenuItem makes the menu view visible if it was GONE. onMeasure caps the bar's
 * height at 64dp.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.MenuView;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.utils.Utils;

public final class TitleBar extends LinearLayout {

    private MenuView menuView = null;
    private TextView title = null;
    private TextView subtitle = null;
    private ImageView icon;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TextView getTitleTextView() {
        return title;
    }

    public TextView getSubtitleTextView() {
        return subtitle;
    }

    private void init() {
        int padding = (int) Utils.dp(8);
        setPadding(padding, padding, padding, padding);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        menuView = new MenuView(getContext());
        addView(menuView);

        LinearLayout textHolder = new LinearLayout(getContext());
        // Zero width with weight 1 lets the text column take all the width the menu view and icon
        // leave over.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        textHolder.setLayoutParams(lp);
        textHolder.setOrientation(LinearLayout.VERTICAL);
        textHolder.setGravity(Gravity.CENTER_VERTICAL);
        textHolder.setPadding(0,0,(int) Utils.dp(15),0);
        addView(textHolder);

        title = new TextView(getContext());
        title.setGravity(Gravity.RIGHT);
        title.setSingleLine();
        title.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        // With a single line and MARQUEE ellipsizing, long titles scroll instead of being cut off.
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.parseColor("#FF304494"));
        LayoutParams titleParm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParm.bottomMargin = (int) Utils.dp(5);
        titleParm.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleParm);
        // The animation is set on the column rather than on each TextView, so the title and
        // subtitle animate together.
        textHolder.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.item_content_anim));

        subtitle = new TextView(getContext());
        subtitle.setGravity(Gravity.RIGHT);
        subtitle.setTextColor(Color.BLACK);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Only this gray takes effect, because it replaces the black set a few lines above.
        subtitle.setTextColor(Color.GRAY);
        subtitle.setSingleLine();
        subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        subtitle.setVisibility(View.GONE);
        LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.gravity = Gravity.CENTER_VERTICAL;
        subtitle.setLayoutParams(subtitleParams);

        textHolder.addView(title);
        textHolder.addView(subtitle);

        icon = new ImageView(getContext());
        // The icon box is 52 by 42 dp. The 40dp right margin is set on this same params object
        // after setLayoutParams, and it still applies because the view holds this object.
        ViewGroup.MarginLayoutParams iconParams = new LinearLayoutCompat.LayoutParams((int) Utils.dp(52), (int) Utils.dp(42));
        icon.setLayoutParams(iconParams);
        icon.setPadding((int) Utils.dp(5), (int) Utils.dp(5), (int) Utils.dp(15), (int) Utils.dp(5));
        icon.setAdjustViewBounds(true);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim));
        iconParams.rightMargin = (int) Utils.dp(40);
        addView(icon);
        // Stays hidden until setIconResource receives a non-zero id.
        icon.setVisibility(View.GONE);
    }

    public void addMenuItem(MenuItem menuItem) {
        // Only a GONE menu is made visible. Adding items never hides it.
        if (menuView.getVisibility() == View.GONE)
            menuView.setVisibility(View.VISIBLE);
        menuView.addMenuItem(menuItem);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuView.setOnMenuItemClickListener(listener);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        // Empty text, as judged by the app's TextUtils.isEmpty, hides the subtitle and non-empty
        // text shows it. The visibility checks skip calls that would change nothing. The text is
        // set in both cases.
        if (ir.tortezo.app.utils.TextUtils.isEmpty(text) && subtitle.getVisibility() != View.GONE)
            subtitle.setVisibility(View.GONE);
        else if (!ir.tortezo.app.utils.TextUtils.isEmpty(text) && subtitle.getVisibility() != View.VISIBLE)
            subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(text);
    }

    public void setIconResource(int resId) {
        // Resource id 0 hides the icon and any other id shows it. The id is passed to
        // setImageResource either way.
        if (resId == 0 && icon.getVisibility() != View.GONE)
            icon.setVisibility(View.GONE);
        else if (resId != 0 && icon.getVisibility() != View.VISIBLE)
            icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec changes. AT_MOST becomes EXACTLY at the smaller of the offered size
        // and maxHeight, UNSPECIFIED becomes exactly maxHeight, and EXACTLY passes through.
        // Example with maxHeight 128px: AT_MOST 300 becomes EXACTLY 128, and AT_MOST 100 becomes
        // EXACTLY 100.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = (int) Utils.dp(64);
        if (mode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((size >= maxHeight ? maxHeight : size), MeasureSpec.EXACTLY);
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
