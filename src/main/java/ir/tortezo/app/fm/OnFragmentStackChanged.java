package ir.tortezo.app.fm;

/**
 * Callbacks for stacks shown, hidden or switched, fragment activation and action bar changes.
 */
public interface OnFragmentStackChanged {

	void onShow(FragmentStack fh);

	void onHide(FragmentStack fh);

	void onSwitch(FragmentStack fh);

	void onFragmentActive(Fragment fragment);

	void onActionBarChanged(final Fragment fragment);
}
