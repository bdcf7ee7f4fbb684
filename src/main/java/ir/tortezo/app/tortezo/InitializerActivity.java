/*
 * Startup screen that waits for VersionController before opening MainActivity. If the controller
 * is already inited it proceeds at once; otherwise it registers a listener whose onSafe calls
 * start, installs a builder that accepts every version change, and runs the controller one second
 * later. start finishes this screen and opens MainActivity only when the controller reports
 * inited, else shows a toast.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.verc.Version;
import com.drasatro.fucktor.verc.VersionBuilder;
import com.drasatro.fucktor.verc.VersionBuilderStatusListener;
import com.drasatro.fucktor.verc.VersionController;

import ir.tortezo.app.R;

public class InitializerActivity extends Activity {

    private TextView status;
    /**
     * Stays null when the controller was already inited, which tells onDestroy there is nothing to
     * remove.
     */
    private VersionBuilderStatusListener listener=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_initializer);
        status= (TextView) findViewById(R.id.status);
        final VersionController verc=VersionController.getInstance(getApplicationContext());
        // Returning here skips registering the listener and builder, since no version run is
        // needed.
        if(verc.isInited()) {
            start();
            return;
        }
        // Assigned inside the call so onDestroy can remove exactly this listener later.
        verc.addVersionBuilderStatusListener(listener=new VersionBuilderStatusListener(){
            @Override
            public void onSafe() {
                start();
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onStartBuilding() {

            }

            @Override
            public void onStartDestroying() {

            }
        });
        // Both steps return true, so any version change is accepted with no extra work.
        verc.setBuilder(new VersionBuilder(){
            @Override
            public boolean contructVersion(Version old, Version cur) {
                return true;
            }

            @Override
            public boolean destroyVersion(Version old, Version cur) {
                return true;
            }
        });
        // Handler with no argument uses the current thread's looper, so verc.run happens on the UI
        // thread after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verc.run();
            }
        },1000);
    }

    public void start(){
        // Called before startActivity so this screen is not kept on the back stack; the calls
        // after it still run.
        finish();
        if(VersionController.getInstance(getApplicationContext()).isInited()) {
            Bundle b = new Bundle();
            // The "date" extra carries the launch time in epoch milliseconds.
            b.putLong("date", System.currentTimeMillis());
            Intent i = new Intent(this, MainActivity.class);
            i.putExtras(b);
            startActivity(i);
        }else{
            Toast.makeText(this,"application closed",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the controller from calling start on a destroyed activity.
        if(listener!=null){
            VersionController.getInstance(getApplicationContext()).removeVersionBuilderStatusListener(listener);
        }
    }
}
