/*
 * Describes one menu entry with an optional title, an icon given either as a bitmap or as a
 * drawable resource id, and a numeric id that defaults to 0. Items form a tree: adding a child
 * records this item as its parent, and that parent is what click listeners receive. getDrawable
 * prefers a bitmap, and a resource id of 0 means no icon.
 */
package ir.tortezo.app.fm;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import ir.tortezo.app.tortezo.App;

import java.util.ArrayList;

public class MenuItem {

	private String title = null;
	private Bitmap bitIcon = null;
	private int resIcon = 0;
	private int id = 0;
	private MenuItem parent = null;
	private ArrayList<MenuItem> children = null;

	public MenuItem(int resIcon) {
		this.resIcon = resIcon;
	}

	public MenuItem(int resIcon, int id) {
		this.resIcon = resIcon;
		this.id = id;
	}

	public MenuItem(int resIcon, String title) {
		this.resIcon = resIcon;
		this.title = title;
	}

	public MenuItem(int resIcon, String title, int id) {
		this.resIcon = resIcon;
		this.title = title;
		this.id = id;
	}

	public MenuItem(Bitmap bitIcon) {
		this.bitIcon = bitIcon;
	}

	public MenuItem(Bitmap bitIcon, int id) {
		this.bitIcon = bitIcon;
		this.id = id;
	}

	public MenuItem(Bitmap bitIcon, String title) {
		this.bitIcon = bitIcon;
		this.title = title;
	}

	public MenuItem(Bitmap bitIcon, String title, int id) {
		this.bitIcon = bitIcon;
		this.title = title;
		this.id = id;
	}

	public MenuItem(String title) {
		this.title = title;
	}

	public MenuItem(String title, int id) {
		this.title = title;
		this.id = id;
	}

	public int id() {
		return id;
	}

	public String title() {
		return title;
	}

	void setId(int id) {
		this.id = id;
	}

	/**
	 * Resource icons are loaded from the application's resources. On Lollipop and later this uses
	 * the overload that takes a theme, passed null here.
	 */
	Drawable getDrawable() {
		if (bitIcon != null) {
			return new BitmapDrawable(bitIcon);
		}
		if (resIcon == 0) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return App.get().getResources().getDrawable(resIcon, null);
		} else {
			return App.get().getResources().getDrawable(resIcon);
		}
	}

	void setParent(MenuItem menuItem) {
		this.parent = menuItem;
	}

	MenuItem getParent() {
		return parent;
	}

	/**
	 * Returns this parent, not the child, so calls can chain to add siblings. The child list is
	 * created on first use.
	 */
	public MenuItem add(final MenuItem menuItem) {
		menuItem.setParent(this);
		if (children == null) {
			children = new ArrayList<MenuItem>();
		}
		children.add(menuItem);
		return MenuItem.this;
	}

	/**
	 * Null until the first child is added; hasSubMenu handles both null and empty.
	 */
	public ArrayList<MenuItem> children() {
		return children;
	}

	public boolean hasSubMenu() {
		return children != null && children.size() > 0;
	}

}
