/*
 * Keeps an ordered stack of fragments whose views share one holder ViewGroup, with the last
 * element as the visible top. The owning manager must call setFragmentManager and setHolder before
 * anything is added, since adding reads both. Adding pauses and sends out the old top, creates the
 * new fragment's view and appends it to the holder. Removal paths destroy fragments and detach
 * their views. The stack's own active state then decides whether the fragment left on top is
 * activated, with the manager told, or deactivated.
 */
package ir.tortezo.app.fm;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentStack {

	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DEACTIVE = 0;

	private int state = STATE_DEACTIVE;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewGroup holder = null;
	private FragmentManager fm = null;
	private int pos = 0;
	private int priority = -1;// falls back to pos when unset

	public FragmentStack() {
	}

	public FragmentStack(int priority) {
		this.priority = priority;
	}

	/**
	 * Requires a non-null fragment. The previous top goes through onPause, out and onOut before
	 * the new fragment is appended and created.
	 */
	public void add(Fragment fragment) {
		if (fragment == null) {
			throw new IllegalArgumentException("fragment Must Not be null");
		}
		fragment.setFragmentActivity(getFragmentManager().getActivity());
		fragment.setFragmentManager(getFragmentManager());
		fragment.setFragmentStack(this);
		Fragment top = getTop();
		if (top != null) {
			top.onPause();
			top.out();
			top.onOut();
		}
		fragments.add(fragment);
		// Creation always gets a null saved state, while the view is built from the fragment's own
		// bundle and attached to the shared holder.
		fragment.onCreate(null);
		View view = fragment.onCreateView(fragment.getBundle(), LayoutInflater.from(getFragmentManager().getActivity()), getHolder());
		// A clickable view consumes touches, so taps on the top view do not reach views of covered
		// fragments in the same holder.
		view.setClickable(true);
		// Appended last, so the newest view is drawn above earlier fragments' views.
		getHolder().addView(view);
		fragment.setView(view);
		// The new top follows the stack's state.
		if (isActive())
			active();
		else
			deactive();
		Log.e("add().fragments.size()", "" + fragments.size());
	}

	/**
	 * Pops until pos + 1 fragments remain, so pos becomes the index of the new top. With five
	 * fragments and pos 1, indices 4, 3 and 2 are destroyed. If pos is at or past the current top,
	 * nothing is popped and the top is not re-notified; pos -1 empties the stack.
	 */
	void popToPos(int pos) {
		Log.e("remove().fragments.size()", "" + fragments.size());
		int size = fragments.size();
		int r = 0;
		// pop from the top until only pos + 1 fragments remain
		while (pos + 1 < size) {
			Fragment fragment = fragments.get(size - 1);
			fragment.onPause();
			fragment.onDestroy();
			getHolder().removeView(fragment.getView());
			fragment.setView(null);
			fragments.remove(fragment);
			r++;
			size--;
		}
		// The uncovered top is brought to the stack's state only when something was popped. The
		// manager is told between active() and onActive().
		if (r > 0) {
			Fragment top = getTop();
			Log.d("FragmentStack.getTop()", "" + getTop());
			if (top != null) {
				Log.d("FragmentStack.isActive()", "" + isActive());
				if (isActive()) {
					top.active();
					getFragmentManager().dispatchOnFragmentActive(top);
					top.onActive();
				} else {
					top.deactive();
					top.onDeactive();
				}
			}
		}
	}

	/**
	 * Removes every entry identical to the argument, wherever it sits, not just the top. The top
	 * is re-notified afterwards even when nothing matched or the removed fragment was not the top.
	 */
	public void remove(Fragment fragment) {
		if (fragment == null) {
			throw new IllegalArgumentException("fragment Must Not be null");
		}
		Iterator<Fragment> iterator = fragments.iterator();
		Log.e("remove().fragments.size()", "" + fragments.size());
		while (iterator.hasNext()) {
			Fragment next = iterator.next();
			if (next != fragment) {
				continue;
			}
			next.onPause();
			next.onDestroy();
			Log.d("FragmentStack", "REMOVE");
			getHolder().removeView(next.getView());
			Log.d("getHolder().removeView", "removed");
			Log.d("getHolder().getChildCount()", "" + getHolder().getChildCount());
			next.setView(null);
			// Removing through the iterator keeps the loop valid while the list shrinks.
			iterator.remove();
		}
		Fragment top = getTop();
		Log.d("FragmentStack.getTop()", "" + getTop());
		if (top != null) {
			Log.d("FragmentStack.isActive()", "" + isActive());
			if (isActive()) {
				top.active();
				getFragmentManager().dispatchOnFragmentActive(top);
				top.onActive();
			} else {
				top.deactive();
				top.onDeactive();
			}
		}
	}

	/**
	 * Destroys and detaches every fragment without re-notifying anything, leaving the stack empty
	 * but its state unchanged.
	 */
	public void removeAll() {
		Log.e("FragmentStack", "removeAll()");
		Iterator<Fragment> iterator = fragments.iterator();
		while (iterator.hasNext()) {
			Fragment next = iterator.next();
			next.onPause();
			next.onDestroy();
			getHolder().removeView(next.getView());
			iterator.remove();
		}
	}

	/**
	 * The holder can be set once; a second call throws even when it is passed the same group.
	 */
	void setHolder(ViewGroup group) {
		if (this.holder != null) {
			throw new IllegalStateException("mother fucker holder is already refrenced");
		}
		this.holder = group;
	}

	public ViewGroup getHolder() {
		return holder;
	}

	public Fragment getTop() {
		Log.d("FragmentStack.fragments.size()", "" + fragments.size());
		if (fragments.size() > 0) {
			return fragments.get(fragments.size() - 1);
		}
		return null;
	}

	void setFragmentManager(FragmentManager fm) {
		this.fm = fm;
	}

	public FragmentManager getFragmentManager() {
		return fm;
	}

	/**
	 * Returns the live list, so callers that change it skip the lifecycle calls made here.
	 */
	ArrayList<Fragment> getFragments() {
		return fragments;
	}

	void setState(int state) {
		this.state = state;
	}

	/**
	 * State is set before the top is touched, so isActive() already reports true while the
	 * callbacks run.
	 */
	void active() {
		Log.d("FragmentStack", "Active");
		Log.d("active", toString());
		setState(STATE_ACTIVE);
		Fragment top = getTop();
		if (top != null) {
			top.active();
			getFragmentManager().dispatchOnFragmentActive(top);
			top.onActive();
		}
	}

	/**
	 * Unlike active(), this does not tell the manager.
	 */
	void deactive() {
		Log.d("FragmentStack", "Deactive");
		Log.d("deactive", toString());
		setState(STATE_DEACTIVE);
		Fragment top = getTop();
		if (top != null) {
			top.deactive();
			top.onDeactive();
		}
	}

	public boolean hasAny() {
		return fragments.size() > 0;
	}

	public boolean isActive() {
		return state == STATE_ACTIVE;
	}

	public boolean isDeactive() {
		return state == STATE_DEACTIVE;
	}

	public int getState() {
		return state;
	}

	/**
	 * Example: a stack built with no priority and given setPos(2) gets priority 2. A later
	 * setPos(5) moves pos to 5, but priority stays 2.
	 */
	void setPos(int pos) {
		this.pos = pos;
		if (priority == -1) {
			priority = this.pos;
		}
	}

	public int getPos() {
		return pos;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("(");
		builder.append(getPos() + "," + getPriority());
		builder.append(")");
		builder.append("\n");
		for (Fragment fragment : fragments) {
			builder.append(fragment.toString());
			builder.append('\n');
		}
		return builder.toString();
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Returns the top only while it reports itself active; otherwise null.
	 */
	public Fragment getActiveFragment() {
		Fragment top = getTop();
		if (top != null) {
			if (top.isActive()) {
				return top;
			}
		}
		return null;
	}
}
