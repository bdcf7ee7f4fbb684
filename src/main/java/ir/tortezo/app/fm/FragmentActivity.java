/*
 * An activity base class that owns one FragmentManager, created on first use, and passes lifecycle
 * callbacks, activity results, permission results, configuration changes and key events to it. The
 * pause, resume and destroy callbacks then call an empty hook after the manager has finished. Key
 * events go to the manager first and reach the activity's default handling only when the manager
 * does not consume them.
 */
package ir.tortezo.app.fm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import ir.tortezo.app.tortezo.KeyboardActivity;

public class FragmentActivity extends KeyboardActivity {
    private FragmentManager fm = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // The manager already got this activity in its constructor; this sets the same reference
        // again.
        getCustomFragmentManager().setFragmentActivity(this);
        Log.d("FragmentActivity", "here");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCustomFragmentManager().resume();
        onFragmentsResumed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getCustomFragmentManager().lowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getCustomFragmentManager().pause();
        onFragmentsPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCustomFragmentManager().destroy();
        onFragmentsDetroyed();
    }

    protected void onFragmentsDetroyed(){

    }

    protected void onFragmentsResumed(){

    }
    protected void onFragmentsPaused(){

    }
    /**
     * Every forwarding method goes through here, so the manager exists even if the onCreate
     * overload above never runs.
     */
    public FragmentManager getCustomFragmentManager() {
        if(fm == null){
            fm = new FragmentManager(this);
        }
        return fm;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called here. The manager calls each fragment's onSaveInstanceState with a
        // null bundle.
        getCustomFragmentManager().saveInstanceState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getCustomFragmentManager().configurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment in every stack receives the result, not only the one that asked for it.
        getCustomFragmentManager().activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragments see the permission result before the superclass does.
        getCustomFragmentManager().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the top fragment of the last added stack sees the key; a false result falls back to
        // the activity.
        boolean out = getCustomFragmentManager().keyDown(keyCode, event);
        if(out){
            return out;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A false result, such as after back empties the last non-empty stack, passes the key to
        // the activity's own handling.
        boolean out = getCustomFragmentManager().keyUp(keyCode, event);
        if(out){
            return out;
        }
        return super.onKeyUp(keyCode, event);
    }
}
