/*
 * An action bar holding an optional leading icon, a single-line search field that takes the
 * remaining width, and a MenuView of item buttons. create builds all three and adds them to the
 * base class's holder in reading order. The order is reversed for right-to-left, so the icon stays
 * on the start side and the menu on the end. Changing direction rebuilds the views as new objects,
 * so text, hint and listeners set on the old ones are not carried over. The menu methods forward
 * to the menu view.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Colors;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;

public class SearchActionBar extends ActionBar {

	/**
	 * Base color handed to the Colors helpers, which derive the text and hint shades from it.
	 */
	private static final int INPUT_TEXT_COLOR = Color.parseColor("#1F4397");

	private ImageView icon = null;
	private EditText input = null;
	private MenuView menuView = null;

	public SearchActionBar(Context context) {
		super(context);
		create();
	}

	/**
	 * The base constructor runs first, then the direction field is set before create reads it
	 * through rtl().
	 */
	public SearchActionBar(Context context, boolean rtl) {
		super(context);
		this.rtl = rtl;
		create();
	}

	public SearchActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}

	public SearchActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		create();
	}

	private void create() {
		icon = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Units.iconTouchWidthWide(), Units.iconTouchHeight());
		icon.setLayoutParams(params);
		icon.setAdjustViewBounds(true);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = Units.iconHPaddingWide();
		int vp = Units.iconVPadding();
		icon.setPadding(padding, vp, padding, vp);
		icon.setBackground(getItemBg());
		params.gravity = rtl() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Hidden until setIconResource or setIconBitmap supplies an image.
		icon.setVisibility(GONE);
		input = new EditText(getContext());
		// Zero width with weight 1 lets the field fill whatever width the icon and menu leave.
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
		input.setLayoutParams(lps);
		input.setHintTextColor(Colors.caption(INPUT_TEXT_COLOR));
		input.setCursorVisible(true);
		// The keyboard shows a search action, which callers receive through
		// setOnEditorActionListener.
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.setSingleLine();
		input.setBackgroundColor(Color.TRANSPARENT);
		lps.gravity = Gravity.CENTER;
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		input.setTextColor(Colors.title(INPUT_TEXT_COLOR));
		input.setGravity(Gravity.CENTER_VERTICAL);
		if (rtl()) {
			input.setPadding(0, 0, Units.edge(), 0);
		} else {
			input.setPadding(Units.edge(), 0, 0, 0);
		}
		menuView = new MenuView(getContext());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuView.setLayoutParams(p);
		p.gravity = rtl() ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// In right-to-left the add order is reversed, so the menu comes first and the icon last.
		if (rtl()) {
			getActionBarHolder().addView(menuView);
			getActionBarHolder().addView(input);
			getActionBarHolder().addView(icon);
		} else {
			getActionBarHolder().addView(icon);
			getActionBarHolder().addView(input);
			getActionBarHolder().addView(menuView);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The same animation resource is loaded once per view, so each view gets its own Animation
		// instance.
		if (needAnimation()) {
			menuView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
			input.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
			icon.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_item));
		}
	}

	@Override
	public void rtl(boolean rtl) {
		if (rtl && rtl()) {
			return;
		}
		removeAllViews();
		super.rtl(rtl);
		create();
	}

	/**
	 * A resource id of 0 hides the icon, and visibility is changed only when it differs from the
	 * wanted value.
	 */
	public void setIconResource(int resId) {
		if (resId == 0) {
			if (icon.getVisibility() != GONE) {
				icon.setVisibility(GONE);
			}
			return;
		}
		if (icon.getVisibility() != VISIBLE) {
			icon.setVisibility(VISIBLE);
		}
		icon.setImageResource(resId);
	}

	public void hideKeyboard() {
		Utils.hideKeyboard(input);
	}

	/**
	 * Posted to the view's queue, so the keyboard request runs after the current UI pass rather
	 * than immediately.
	 */
	public void showKeyaboard() {
		post(new Runnable() {

			@Override
			public void run() {
				Utils.showKeyboard(input);
			}
		});
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		input.setOnEditorActionListener(l);
	}

	/**
	 * Works like setIconResource, with null meaning hide.
	 */
	public void setIconBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			if (icon.getVisibility() != GONE) {
				icon.setVisibility(GONE);
			}
			return;
		}
		if (icon.getVisibility() != VISIBLE) {
			icon.setVisibility(VISIBLE);
		}
		icon.setImageBitmap(bitmap);
	}

	public void setOnIconClickListener(View.OnClickListener listener) {
		icon.setOnClickListener(listener);
	}

	/**
	 * Vertical centering is always kept, whatever horizontal gravity is passed.
	 */
	public void setInputGravity(int gravity) {
		input.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setHint(String title) {
		input.setHint(title);
	}

	public String getText() {
		return input.getText().toString();
	}

	public void setText(String title) {
		input.setText(title);
	}

	public MenuView getMenuView() {
		return menuView;
	}

	/**
	 * Returns the bar so calls can be chained.
	 */
	public SearchActionBar addMenuItem(final MenuItem item) {
		getMenuView().addMenuItem(item);
		return SearchActionBar.this;
	}

	public void setMenuItems(MenuItem... items) {
		getMenuView().setMenuItems(items);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		getMenuView().setOnMenuItemClickListener(l);
	}

	public void removeOnMenuItemClickListener(OnMenuItemClickListener l) {
		getMenuView().removeOnMenuItemClickListener(l);
	}

	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return getMenuView().getOnMenuItemClickListener();
	}
}
