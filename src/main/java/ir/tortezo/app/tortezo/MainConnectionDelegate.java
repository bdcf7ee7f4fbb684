/*
 * Mirrors ConnectionController callbacks in MainActivity's views: net_status is shown while
 * connecting, after an error or after a disconnect, and hidden once connected. The icon, when
 * present, animates during an attempt and goes idle on connect.
 */
package ir.tortezo.app.tortezo;

import android.view.View;

import ir.tortezo.app.R;
import ir.tortezo.app.components.ConnectionController;

class MainConnectionDelegate implements ConnectionController.ConnectionDelegate {

    final MainActivity activity;

    MainConnectionDelegate(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttemp() {
        if (activity.aIcon != null) {
            activity.aIcon.startAnimating();
        }
        activity.netStatus.setText(R.string.connecting);
        activity.netStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected() {
        if (activity.aIcon != null) {
            activity.aIcon.idle();
        }
        activity.netStatus.setText(R.string.connecting);
        activity.netStatus.setVisibility(View.GONE);

    }

    @Override
    public void onError() {
        activity.netStatus.setText(R.string.connecting);
        activity.netStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDisconnected() {
        activity.netStatus.setText(R.string.connecting);
        activity.netStatus.setVisibility(View.VISIBLE);
    }
}
