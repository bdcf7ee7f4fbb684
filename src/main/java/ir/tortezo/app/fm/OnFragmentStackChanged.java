/*
 * Callbacks for a stack shown, hidden or switched, a fragment activated, or action bar changes.
 */
package ir.tortezo.app.fm;

public interface OnFragmentStackChanged {

	void onShow(FragmentStack stack);

	void onHide(FragmentStack stack);

	void onSwitch(FragmentStack stack);

	void onFragmentActive(Fragment fragment);

	void onActionBarChanged(final Fragment fragment);
}
