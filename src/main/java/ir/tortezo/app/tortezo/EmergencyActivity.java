/*
 * Activity that fills a holder layout with an action bar: init builds a SimpleActionBar with a
 * title, icon and one menu item, and setActionBar replaces it with any ActionBar view or clears
 * it.
 */
package ir.tortezo.app.tortezo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.ActionBar;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.SimpleActionBar;

public class EmergencyActivity extends FragmentActivity {

    /**
     * Assigned in onCreate before init runs, so init and setActionBar rely on setContentView
     * having been called.
     */
    private FrameLayout actionBarHolder=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        actionBarHolder= (FrameLayout) findViewById(R.id.actionbar_holder);
        init();
    }

    public void init(){
        SimpleActionBar bar=new SimpleActionBar(this,true);
        bar.setTitle("اورژانس");
        bar.setIconResource(R.drawable.ic_airport_shuttle_black_36dp);
        bar.setMenuItems(new MenuItem(R.drawable.ic_call_black_36dp,0));
        // Clearing first keeps a single bar in the holder if init is called more than once.
        actionBarHolder.removeAllViews();
        actionBarHolder.addView(bar);
    }

    public void setActionBar(View actionBar){
        Log.d("action bar","" +actionBar);
        // Views are removed before the type check, so passing a non-ActionBar throws with the
        // holder already empty; passing null just clears it.
        actionBarHolder.removeAllViews();
        if (actionBar!=null) {
            if (actionBar instanceof ActionBar) {
                actionBarHolder.addView(actionBar);
            } else {
                throw new IllegalArgumentException("actionBar must be an instanceof ActionBar");
            }
        }
    }

    public void call(String number){

    }
}
