/*
 * A horizontal action bar row holding an optional icon, a single-line title and a menu view, all
 * placed in the holder returned by getActionBarHolder(). The layout direction from rtl() decides
 * each child's gravity, the title's text alignment and the order the children are added in.
 * Switching direction through rtl(boolean) throws the children away and builds fresh ones. The
 * icon stays hidden until a resource or bitmap is set. The menu methods only pass calls through to
 * the MenuView.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.graphics.Bitmap;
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
import ir.tortezo.app.utils.Colors;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;

public class SimpleActionBar extends ActionBar {

    private ImageView icon;
    private TextView title;
    private MenuView menuView;

    public SimpleActionBar(Context context) {
        super(context);
        icon = null;
        title = null;
        menuView = null;
        create();
    }

    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = null;
        title = null;
        menuView = null;
        create();
    }

    public SimpleActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        icon = null;
        title = null;
        menuView = null;
        create();
    }

    public SimpleActionBar(Context context, boolean rtl) {
        super(context);
        icon = null;
        title = null;
        menuView = null;
        // The direction is stored before create() runs, so the new children are built for it.
        this.rtl = rtl;
        create();
    }

    private void create() {
        icon = new ImageView(getContext());
        // The icon gets a fixed touch-sized box from Units, and its image is scaled to fit inside
        // the padding.
        icon.setLayoutParams(new LinearLayout.LayoutParams(Units.iconTouchWidthWide(), Units.iconTouchHeight()));
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = rtl() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL;
        icon.setAdjustViewBounds(true);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setPadding(Units.iconHPaddingWide(), Units.iconVPadding(), Units.iconHPaddingWide(), Units.iconVPadding());
        icon.setBackground(getItemBg());
        // The icon starts hidden, so a bar with no icon gives its space to the title.
        icon.setVisibility(View.GONE);

        title = new TextView(getContext());
        title.setSingleLine(true);
        // A zero width with weight 1 lets the title take all the width the icon and menu view
        // leave over.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity = Gravity.CENTER;

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Colors.title());
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine();
        if (rtl())
            setTitleGravity(Gravity.RIGHT);
        else
            setTitleGravity(Gravity.LEFT);

        title.setPadding((int) Utils.dp(8), 0, (int) Utils.dp(8), 0);

        menuView = new MenuView(getContext());
        menuView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) menuView.getLayoutParams()).gravity = rtl() ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        // Child order is mirrored for right-to-left layouts
        if (rtl()) {
            // In either order the title stays between the icon and the menu view.
            getActionBarHolder().addView(menuView);
            getActionBarHolder().addView(title);
            getActionBarHolder().addView(icon);
        } else {
            getActionBarHolder().addView(icon);
            getActionBarHolder().addView(title);
            getActionBarHolder().addView(menuView);
        }
    }


    /**
     * Each child loads its own Animation instance from the same resource, and only when
     * needAnimation() allows it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (needAnimation()) {
            menuView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
            title.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
            icon.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
        }
    }


    /**
     * Only a request for right-to-left while already right-to-left returns early; any other call
     * rebuilds the bar. The flag goes to ActionBar before create() so the rebuild reads the new
     * direction. New icon, title and menu view objects replace the fields, so text, images,
     * listeners and menu items set on the old ones do not carry over.
     */
    @Override
    public void rtl(boolean t) {

        if (t == true && rtl() == true) {
            return;
        }

        removeAllViews();
        super.rtl(t);
        create();
    }


    /**
     * A resource id of 0 hides the icon instead of loading an image. Visibility is only changed
     * when it differs from the current value.
     */
    public void setIconResource(int icon) {
        if (icon == 0) {
            if (this.icon.getVisibility() != View.GONE) this.icon.setVisibility(View.GONE);
            return;
        }
        if (this.icon.getVisibility() != View.VISIBLE) this.icon.setVisibility(View.VISIBLE);
        this.icon.setImageResource(icon);
    }

    /**
     * A null bitmap hides the icon, the same way a resource id of 0 does.
     */
    public void setIconBitmap(Bitmap icon) {
        if (icon == null) {
            if (this.icon.getVisibility() != View.GONE) this.icon.setVisibility(View.GONE);
            return;
        }
        if (this.icon.getVisibility() != View.VISIBLE) this.icon.setVisibility(View.VISIBLE);
        this.icon.setImageBitmap(icon);
    }


    public void setOnIconClickListener(View.OnClickListener listener) {
        icon.setOnClickListener(listener);
    }



    /**
     * The given horizontal gravity is always combined with vertical centring; for example,
     * Gravity.RIGHT gives right-aligned, vertically centred text.
     */
    public void setTitleGravity(int g) {
        title.setGravity(Gravity.CENTER_VERTICAL | g);
    }
    public void setTitle(String t) {
        title.setText(t);
    }
    public String getTitle() {
        return title.getText().toString();
    }

    public MenuView getMenuView() {
        return menuView;
    }





    /**
     * Returns the bar itself so several items can be added in one chained expression.
     */
    public SimpleActionBar addMenuItem(MenuItem item) {
        getMenuView().addMenuItem(item);

        return this;
    }

    public void setMenuItems(MenuItem... item) {
        getMenuView().setMenuItems(item);
    }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        getMenuView().setOnMenuItemClickListener(listener);
    }
    public void removeOnMenuItemClickListener(OnMenuItemClickListener listener) {
        getMenuView().removeOnMenuItemClickListener(listener);
    }
    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return getMenuView().getOnMenuItemClickListener();
    }

}
