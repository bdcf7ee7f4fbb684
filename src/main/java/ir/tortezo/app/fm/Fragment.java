/*
 * A fragment base class of this package, separate from the Android fragment classes. It holds an
 * arguments bundle, a state (active, deactive or out), and references to its manager, activity,
 * stack, view, action bar and title; package-private setters fill these from outside. The
 * lifecycle and event hooks are empty defaults for subclasses, which FragmentManager calls for
 * every fragment. The default key-up handling gives the action bar the first chance at the key and
 * removes the fragment on back.
 */
package ir.tortezo.app.fm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

@SuppressWarnings("CanBeFinal")
public class Fragment {
    /**
     * The default constructor supplies an empty bundle so getArguments is non-null. The other
     * constructor stores whatever it is given, null included.
     */
    protected Fragment(){
        bundle = new Bundle();
    }

    protected Fragment(Bundle bundle){
        this.bundle = bundle;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DEACTIVE = 0;
    public static final int STATE_OUT = -1;
    protected void onKeyboardShow(){}
    protected void onKeyboardDismiss(){}
    protected void onCreate(Bundle savedInstanceState){}
    protected View onCreateView(Bundle saveInstanceState, LayoutInflater inflater, ViewGroup container) {
        return null;
    }
    protected void onPause() {

    }

    protected void onDeactive() {

    }
    protected void onConfigurationChanged(Configuration newConfig){ }
    protected void onResume() {

    }
    protected boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
    /**
     * Returns true for every key, so FragmentManager.keyUp treats each key as consumed unless a
     * subclass overrides this.
     */
    protected boolean onKeyUp(int keyCode, KeyEvent event){
        View actionBar = getActionBar();
        if(actionBar != null){
            // The action bar's onKeyDown is given the key up first, and if it consumes the key,
            // nothing else happens.
            if(actionBar.onKeyDown(keyCode, event)){
                return true;
            }
        }
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // remove only takes this fragment out of its stack. Switching to another stack when
            // this one empties is left to FragmentManager.keyUp.
            getFragmentManager().remove(this);
        }
        return true;
    }
    protected void onLowMemory(){

    }
    protected void onSaveInstanceState(Bundle bundle){}
    protected void onActive(){

    }
    protected void onOut(){

    }
    protected void onDestroy(){

    }
    protected void onRequestPermissionResult(int requestCode,
                                             String[] permissions,
                                             int[] grantResults){}
    /**
     * Every fragment starts out; the manager or stack moves it through active, deactive and out
     * with the setters below.
     */
    private int state = STATE_OUT;
    // Instance Data
    private FragmentManager fm = null;
    private FragmentActivity fActivity = null;
    private FragmentStack stack = null;
    private Bundle bundle = null;
    private View view = null;
    private ActionBar actionBar = null;
    private String title = null;

    public Bundle getArguments() {
        return bundle;
    }

    /**
     * Listeners hear of the new action bar only while the fragment is active, which needs a
     * manager to be set by then.
     */
    protected final void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        if(isActive()){
            getFragmentManager().dispatchOnActionBarChanged(this);
        }
    }

    public Window getWindow(){
        // Needs the activity to be set first; before that getActivity() is null and this throws.
        return getActivity().getWindow();
    }

    public ActionBar getActionBar() {
        return actionBar;
    }
    public final void removeSelf(){
        // Unlike onKeyUp's back handling, removeFragment also switches to another non-empty stack
        // when this one becomes empty.
        getFragmentManager().removeFragment(this);
    }
    protected void setTitle(String title){
        this.title = title;
    }
    public String getTitle(){
        return title;
    }
    public FragmentManager getFragmentManager() {
        return fm;
    }
    final void setFragmentManager(FragmentManager fragmentManager) {
        this.fm = fragmentManager;
    }

    final void setFragmentActivity(FragmentActivity fActivity) {
        this.fActivity = fActivity;
    }

    public final FragmentActivity getActivity() {
        return fActivity;
    }

    public final FragmentStack getFragmentStack() {
        return stack;
    }

    final void setFragmentStack(FragmentStack stack) {
        this.stack = stack;
    }

    public final Bundle getBundle() {
        return bundle;
    }

    final void setState(int state) {
        this.state = state;
    }

    final void active(){
        setState(STATE_ACTIVE);
    }
    final void deactive(){
        setState(STATE_DEACTIVE);
    }
    final void out(){
        setState(STATE_OUT);
    }

    final void setView(View view) {
        this.view = view;
    }

    public final View getView() {
        return view;
    }
    public final void requestPermission(String[] permissions, int requestCode){
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    public final boolean isActive(){
        // The three state checks compare with the constants, so exactly one of them is true at any
        // time.
        return state == STATE_ACTIVE;
    }

    public final boolean isDeactive(){
        return state == STATE_DEACTIVE;
    }

    public final boolean isOut(){
        return state == STATE_OUT;
    }

    public int getKeyboardSize(){
        return 0;
    }
    public boolean needShowTabBar(){
        return true;
    }
}
