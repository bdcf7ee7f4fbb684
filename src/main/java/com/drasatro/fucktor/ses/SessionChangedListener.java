/*
 * Declares callbacks for a key getting a new value or being removed.
 */
package com.drasatro.fucktor.ses;

public interface SessionChangedListener {
	public void onChanged(String key,String newValue);
	public void onRemoved(String key);
}
