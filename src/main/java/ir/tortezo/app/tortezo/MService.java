/*
 * Keeps the ConnectionController's connection alive from a sticky started service, retrying with
 * exponential backoff. onCreate hooks four sources of events: a message receiver that logs and
 * parses binary frames, a connection delegate, a network-change broadcast receiver, and
 * NotificationCenter delegates for SHOULD_RECONNECT and STOP_RECONNECT. Errors, disconnects and
 * reconnect notifications go to postReconnection, which doubles the static nextAttemp delay and
 * posts one connect Runnable on the app looper. rHandler holds that Runnable, and
 * removeReconnection cancels it. onDestroy undoes each registration made in onCreate.
 */
package ir.tortezo.app.tortezo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;

import ir.tortezo.app.components.ConnectionController;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.components.SessionUtils;

public class MService extends Service {

    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    /**
     * Upper bound in milliseconds for the doubled retry delay, which is 25,200,000 / 3,600,000 = 7
     * hours.
     */
    public static final long MAX_DELAY = 25200000L;

    /**
     * Static, so the backoff delay is shared by every instance and survives a service restart, and
     * the static setAttemptionDate can set it. It is doubled before each use, so a value of 1000
     * yields a first wait of 2000 ms.
     */
    public static long nextAttemp = 1000;
    private BroadcastReceiver receiver;

    private ConnectionController cController;
    private NotificationCenter.Delegate delegate;
    private ConnectionController.MessageReceiver mReceiver;
    private ConnectionController.ConnectionDelegate cDelegate;
    /**
     * The single pending reconnect Runnable, or null when none is scheduled.
     */
    private Runnable rHandler = null;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cController = ConnectionController.getInstance();
        cController.addMessageReceiver(mReceiver = new ConnectionController.MessageReceiver() {
            @Override
            public void onMessageReceived(String message) {
                Log.e("msg", message);
            }

            @Override
            public void onMessageReceived(byte[] bytes, int offset, int length) {
                Log.d("MService.bytes.length", "bytes.length = " + bytes.length + ", offset = " + offset + ", len = " + length);
                try {
                    final BinaryBase binaryBase = BinaryBase.parse(bytes, offset, length);
                    if (binaryBase.isArray()) {
                        BinaryArray binaryArray = binaryBase.array();
                        BinaryBase.dump(binaryArray);

                        // The first element must be a Byte. Any other type, like a parse failure,
                        // throws into the catch below, so a malformed frame is only printed.
                        int t = (Byte) binaryArray.get(0);
                        Log.d("MService", "t = " + t);
                    } else {
                        binaryBase.map();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cController.addDelegate(cDelegate = new ConnectionController.ConnectionDelegate() {
            @Override
            public void onAttemp() {
                Log.d("Connection", "attemping");
                postConnectionStatusChanged();
                // A new attempt is underway, so any scheduled connect is dropped.
                removeReconnection();
            }

            @Override
            public void onConnected() {
                Log.d("Connection", "connected");
                postConnectionStatusChanged();
                removeReconnection();
                // After a success the next outage starts its backoff again from a 2000 ms wait.
                truncateAttemptionDate();
            }

            @Override
            public void onError() {
                Log.d("Connection", "error");
                postConnectionStatusChanged();
                // postReconnection itself declines when the session is unregistered or the
                // connection is already open.
                postReconnection();
            }

            @Override
            public void onDisconnected() {
                Log.d("Connection", "disconnected");
                postConnectionStatusChanged();
                postReconnection();
            }
        });
        addBroadcast();
        addDelegate();
    }

    public void connect() {
        // With no registered session nothing may connect, so pending retries are dropped too.
        if (!SessionUtils.get(getApplicationContext()).isRegistered()) {
            removeReconnection();
            return;
        } else if (!ConnectionController.getInstance().isConnected()) {
            ConnectionController.getInstance().connect();
        }
    }

    public void postConnectionStatusChanged() {
        NotificationCenter.getInstance().postNotification(NotificationCenter.CONNECTION_STATUS, false);
    }

    public void addBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When Wi-Fi or mobile data is active, connect at once rather than waiting out the
                // backoff. Otherwise drop the pending retry while there is no usable network.
                if (isConnected()) {
                    connect();
                } else {
                    removeReconnection();
                }
            }

            // Returns true only for an active network of type Wi-Fi or mobile. A null active
            // network or any other type gives false.
            public boolean isConnected() {
                ConnectivityManager cm = (ConnectivityManager)
                        getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }

                return false;
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE);
        filter.addAction(WIFI_STATE_CHANGED);
        // Paired with unregisterReceiver in removeBroadcast, called from onDestroy.
        registerReceiver(receiver, filter);
    }

    public void addDelegate() {
        delegate = new NotificationCenter.Delegate() {
            @Override
            public void onReceived(int id, Object arg) {
                if (id == NotificationCenter.SHOULD_RECONNECT) {
                    // Any non-null argument first resets the delay to 1000. A Long then replaces
                    // it, and postReconnection doubles the result: Long 5000 waits 10000 ms,
                    // another non-null object waits 2000 ms, and null keeps doubling the current
                    // delay.
                    if (arg != null)
                        truncateAttemptionDate();

                    if (arg instanceof Long)
                        setAttemptionDate((long) arg);

                    postReconnection();
                    // A base of 0 (BaseActivity's) retries at once; later retries grow again from
                    // the reset delay instead of doubling 0.
                    if (nextAttemp == 0)
                        truncateAttemptionDate();

                } else if (id == NotificationCenter.STOP_RECONNECT) {
                    removeReconnection();
                }
            }
        };

        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.SHOULD_RECONNECT);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.STOP_RECONNECT);
    }

    public void removeDelegate() {
        if (delegate == null) return;

        NotificationCenter.getInstance().removeDelegate(delegate, NotificationCenter.SHOULD_RECONNECT);
        NotificationCenter.getInstance().removeDelegate(delegate, NotificationCenter.STOP_RECONNECT);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        removeBroadcast();
        removeReconnection();
        removeDelegate();
        // The controller outlives the service, so a restarted service would otherwise add its own
        // receiver and delegate beside these.
        cController.removeMessageReceiver(mReceiver);
        cController.removeDelegate(cDelegate);

    }

    public void removeBroadcast() {
        if (receiver == null) return;
        unregisterReceiver(receiver);
    }

    public void postReconnection() {
        // A failure while checking the connection is printed and falls through to scheduling a
        // retry.
        if (!SessionUtils.get(getApplicationContext()).isRegistered()) {
            removeReconnection();
            return;
        } else {
            try {
                if (ConnectionController.getInstance().getConnection() != null && ConnectionController.getInstance().getConnection().isOpen()) {
                    removeReconnection();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MService", "postReconnection()");
        Log.d("nextAttemp", nextAttemp + "");
        // Cancelling first keeps at most one retry pending.
        removeReconnection();
        // From a reset of 1000 the waits run 2000, 4000, 8000 and so on. The fifteenth consecutive
        // doubling (32,768,000) is the first to hit the 25,200,000 cap.
        increaseAttemptionDate();

        // When shouldRetry is false, rHandler was just cleared, so no retry is pending.
        if (ConnectionController.getInstance().shouldRetry())
            App.get().looper.postDelayed(rHandler = new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, nextAttemp);

    }

    public void removeReconnection() {
        Log.d("MService", "removeReconnection()");
        if (rHandler == null) return;
        try {
            App.get().looper.removeCallbacks(rHandler);
            // Cleared so later calls return early and postReconnection can detect that nothing is
            // scheduled.
            rHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void truncateAttemptionDate() {
        nextAttemp = 1000;
    }

    public void increaseAttemptionDate() {
        nextAttemp *= 2;
        // Capping on every call keeps the value at most 25,200,000, so the next doubling cannot
        // overflow a long.
        if (nextAttemp > MAX_DELAY)
            nextAttemp = MAX_DELAY;
    }

    public static void setAttemptionDate(long delay) {
        // The value is not clamped here. The next postReconnection doubles it before posting.
        nextAttemp = delay;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate the service after killing it, and onCreate then registers
        // everything again. The start intent is ignored.
        return START_STICKY;
    }
}
