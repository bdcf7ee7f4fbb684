/*
 * Shows a row of icon buttons, one per top-level menu item, and turns each click into either a
 * listener callback or a popup. A leaf click reports the item's parent and id to the single
 * registered listener. An item with children opens a focusable popup that lists them as text rows.
 * Row clicks route back through the same click handling, so deeper levels open further popups
 * anchored on the clicked row. The currentWindow field tracks whichever popup is open.
 */
package ir.tortezo.app.fm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.ImageUtils;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;

import java.util.Collection;

public class MenuView extends LinearLayout {

	private OnMenuItemClickListener cListener = null;
	private PopupWindow currentWindow = null;

	public MenuView(Context context) {
		super(context);
	}

	/**
	 * Both overloads replace all current item views instead of appending to them.
	 */
	public void setMenuItems(Collection<MenuItem> items) {
		removeAllViews();
		for (MenuItem menuItem : items) {
			addMenuItem(menuItem);
		}
	}

	public void setMenuItems(MenuItem... items) {
		removeAllViews();
		for (MenuItem menuItem : items) {
			addMenuItem(menuItem);
		}
	}

	public MenuView addMenuItem(final MenuItem item) {
		final View view = newView(item, 0);
		addView(view);
		return MenuView.this;
	}

	/**
	 * A state of 0 selects the wide action bar sizing and any other value the regular one;
	 * addMenuItem always passes 0. A top-level item without an icon throws, because the row shows
	 * no text.
	 */
	private View newView(final MenuItem item, int state) {
		ImageView view = new ImageView(getContext());
		view.setBackground(ActionBar.getItemBg());
		LayoutParams params = new LayoutParams(0, 0);
		view.setLayoutParams(params);
		if (state == 0) {
			ImageUtils.resizeForActionBarWide(view, true);
		} else {
			ImageUtils.resizeForActionBar(view, true);
		}
		Drawable drawable = item.getDrawable();
		if (drawable != null) {
			view.setImageDrawable(drawable);
		} else {
			throw new IllegalStateException("menu item drawable must not be null in first level");
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clicked(v, item);
			}
		});
		return view;
	}

	/**
	 * Any open popup is dismissed, so at most one dropdown is showing. A new dropdown is shown
	 * before the old one goes, because its anchor may be a row of the old one.
	 */
	protected void clicked(View anchor, final MenuItem item) {
		// A leaf click closes the open popup here. A submenu click keeps it open until the new
		// popup has been shown.
		if (currentWindow != null && !item.hasSubMenu()) {
			currentWindow.dismiss();
			currentWindow = null;
		}
		if (item.hasSubMenu()) {
			DropDownWrapper wrapper = new DropDownWrapper(getContext(), this, item);
			// Passing true makes the popup focusable, so it takes touches and the back key while
			// it is shown.
			final PopupWindow window = new PopupWindow(wrapper, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			window.setOutsideTouchable(true);
			window.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropdown_bg));
			View actionBar = (View) getParent();
			getParentTo(MenuView.this, ActionBar.ActionBarHolder.class);
			anchor.getLocationInWindow(new int[2]);
			int yOff = 0;
			int xOff = 0;
			int h = anchor.getHeight();
			int w = anchor.getWidth();
			// Example: an anchor 48 px tall with 12 px top padding gives yOff -(48 - 6) = -42.
			// This moves the popup up from the anchor's bottom, so its top sits 6 px below the
			// anchor's top.
			yOff = -(h - anchor.getPaddingTop() / 2);
			xOff = Units.edge() / 2;
			int gravity = getLayoutGravity();
			int popGravity = Gravity.LEFT;
			// For a right-aligned menu, the popup is placed by its right side and shifted left by
			// the gap between the 160 dp row width and the anchor width.
			if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
				xOff = -(MenuView.getMenuItemWidth() - w);
				popGravity = Gravity.RIGHT;
			}
			window.showAsDropDown(anchor, xOff, yOff, popGravity);
			// The old popup is dismissed before the field is reassigned. Its dismiss listener
			// therefore clears the field first and cannot wipe out the new window.
			if (currentWindow != null) {
				currentWindow.dismiss();
			}
			currentWindow = window;
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					currentWindow = null;
				}
			});
		} else {
			// The listener receives the parent, which is null for a top-level item, rather than
			// the clicked item.
			if (cListener != null) {
				cListener.onItemClicked(item.getParent(), item.id());
			}
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.cListener = listener;
	}

	/**
	 * These sizes are in dp converted to pixels and truncated to int. The width sets each dropdown
	 * row and is also used for the right-aligned popup offset.
	 */
	public static int getMenuItemWidth() {
		return (int) Utils.dp(160);
	}

	public static int getMenuItemHeight() {
		return (int) Utils.dp(48);
	}

	public static int getPaddingForLeftItem() {
		return (int) Utils.dp(16);
	}

	public static int getPaddingForRightItem() {
		return (int) Utils.dp(16);
	}

	public static int getPaddingForBottomContainer() {
		return (int) Utils.dp(8);
	}

	public static int getPaddingForTopContainer() {
		return (int) Utils.dp(8);
	}

	public static int getPaddingForBottomItem() {
		return (int) Utils.dp(12);
	}

	public static int getPaddingForTopItem() {
		return (int) Utils.dp(12);
	}

	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return cListener;
	}

	/**
	 * Clears the listener only when the same instance is passed.
	 */
	public void removeOnMenuItemClickListener(OnMenuItemClickListener l) {
		if (this.cListener == l) this.cListener = null;
	}

	/**
	 * Builds the popup content as a vertical column of the item's children, with an extra 8 dp of
	 * padding on the side the menu is aligned to.
	 */
	private static final class DropDownWrapper extends LinearLayout {

		private MenuItem item = null;
		private MenuView mv = null;

		public DropDownWrapper(Context context, MenuView mv, MenuItem item) {
			super(context);
			this.mv = mv;
			this.item = item;
			init();
		}

		private void init() {
			setOrientation(LinearLayout.VERTICAL);
			if ((mv.getLayoutGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
				setPadding(0, getPaddingForTopContainer(), (int) Utils.dp(8), getPaddingForBottomContainer());
			} else {
				setPadding((int) Utils.dp(8), getPaddingForTopContainer(), 0, getPaddingForBottomContainer());
			}
			if (item.hasSubMenu()) {
				for (final MenuItem mItem : item.children()) {
					final DropDownItem dropDownItem = new DropDownItem(getContext(), mItem);
					dropDownItem.setText(mItem.title());
					dropDownItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Routing through clicked() dismisses this popup. A child with its own
							// children first opens a new popup anchored on this row.
							mv.clicked(dropDownItem, mItem);
						}
					});
					addView(dropDownItem);
				}
			}
		}
	}

	private final static class DropDownItem extends TextView {

		private MenuItem item = null;

		public DropDownItem(Context context, MenuItem item) {
			super(context);
			this.item = item;
			init();
		}

		private void init() {
			// Each row takes the fixed item width, which the right-aligned offset in clicked is
			// computed from.
			setLayoutParams(new LinearLayout.LayoutParams(getMenuItemWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER_VERTICAL);
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			setPadding(getPaddingForLeftItem(), getPaddingForTopItem(), getPaddingForRightItem(), getPaddingForBottomItem());
		}

	}

	/**
	 * Casts this view's layout params to LinearLayout params, so they must be set first, as
	 * SearchActionBar does.
	 */
	public int getLayoutGravity() {
		return ((LayoutParams) getLayoutParams()).gravity;
	}

	/**
	 * Walks up the parents recursively and returns the first one whose class equals cls exactly,
	 * so subclasses do not match. The walk returns null at the top of the hierarchy or at the
	 * window's decor view, which is matched by its class name.
	 */
	public static final View getParentTo(View view, Class<?> cls) {
		if (view == null) {
			return null;
		}
		ViewParent parent = view.getParent();
		if (parent != null) {
			if (parent.getClass().getName().equals("com.android.internal.policy.impl.PhoneWindow$DecorView")) {
				return null;
			}
			if (parent.getClass().equals(cls)) {
				return (View) parent;
			}
			return getParentTo((View) parent, cls);
		}
		return null;
	}
}
