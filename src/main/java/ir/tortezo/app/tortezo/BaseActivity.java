/*
 * Base activity that asks App to reconnect on resume when the connection is down but the session
 * is registered, and forwards each runtime permission result to PermissionManager as either
 * granted or denied.
 */
package ir.tortezo.app.tortezo;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import com.drasatro.fucktor.perm.PermissionManager;

import ir.tortezo.app.components.ConnectionController;
import ir.tortezo.app.components.SessionUtils;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        // Checked before super.onResume, so the reconnect request is posted before the resume
        // completes.
        if (!ConnectionController.getInstance().isConnected()) {
            if (SessionUtils.get().isRegistered()) {
                // Time 0 is passed as the argument of the SHOULD_RECONNECT notification.
                App.get().reconnect(0);
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int res = 0;
        for (String s : permissions) {
            // Post-increment gives the index of the current permission, since grantResults is
            // parallel to permissions; for example the second permission reads grantResults[1].
            int r = res++;
            int g = grantResults[r];
            // Result values other than the three cases below are not forwarded.
            switch (g) {
                case PackageManager.PERMISSION_DENIED:
                // A denial by app op is handled the same as a denial.
                case PermissionChecker.PERMISSION_DENIED_APP_OP:
                    PermissionManager.getInstance().sendDenied(s, requestCode);
                    break;
                case PackageManager.PERMISSION_GRANTED:
                    PermissionManager.getInstance().sendGranted(s, requestCode);
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
