/*
 * Application singleton that sets up shared helpers at startup and relays request, reconnect and
 * chat events to the main thread through NotificationCenter. One delegate listens for request
 * lifecycle ids, opening the request screen and refreshing the request notification, while a
 * session listener turns connection retries on or off. A runnable on the main-thread handler
 * reschedules itself each second to count down the pending AddRequest, posting either a countdown
 * update or a timeout. The class also fetches and caches an init id from a JSON endpoint, and
 * checks the app version, showing an update dialog when the server status is not 1.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpJsonListener;
import com.drasatro.fucktor.verc.Version;
import com.drasatro.fucktor.verc.VersionController;

import ir.tortezo.app.components.ConnectionController;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.components.NotificationManager;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.db.DatabaseHandler;
import ir.tortezo.app.models.AddRequest;
import ir.tortezo.app.utils.TimeUtils;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.views.BaseDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class App extends Application {

    /**
     * Kept in a field so the same instance stays registered for all seven notification ids in
     * addDelegate.
     */
    private NotificationCenter.Delegate delegate;
    /**
     * Created lazily by getRequestRunnable and reused, so removeCallbacks can find a pending post
     * of it by identity.
     */
    private Runnable requestRunnable;
    /**
     * Single-thread executor: submitted tasks run one at a time, in submission order.
     */
    public Executor dbLooper = Executors.newSingleThreadExecutor();
    /**
     * Assigned in onCreate; get() returns null before that point.
     */
    public static App app;
    /**
     * Handler bound to the main looper, so everything posted through it runs on the UI thread
     * whichever thread posts it.
     */
    public Handler looper;


    private InitId initId;
    /**
     * False by default, so a cached init id is reused whatever its expiry until expireInitId
     * clears it or setExpireable enables the expiry check.
     */
    private boolean expireable = false;

    @Override
    public void onCreate() {
        super.onCreate();
        TimeUtils.init();
        // Created before addDelegate and before anything that may call reconnect or broadcastChat,
        // since those post through this handler.
        looper = new Handler(Looper.getMainLooper());

        // SessionUtils.get(this) runs before the no-argument SessionUtils.get() calls below and in
        // the session listener.
        SessionUtils.get(this);

        DatabaseHandler.getInstance(this);

        SessionUtils.get().isRegistered();

        NotificationCenter.getInstance().setAllowedNotifications(
                new int[]{NotificationCenter.CHAT_LIST_SHOULD_UPDATE}
        );
        // Set before the service starts and before Units.init, so App.get() is non-null from here
        // on.
        app = this;
        addDelegate();
        // The version reported here is the fixed one built by getCurrentVersion.
        VersionController.getInstance(this).setNewVersion(getCurrentVersion());
        // The event socket service; it connects once a session is registered.
        startService(new Intent(this, MService.class));
        new Thread() {
            @Override
            public void run() {

            }
        }.start();
        // Reads screen metrics through the window service; onConfigurationChanged repeats this
        // call.
        Units.init(getWindowManager());

        SessionUtils.get(this).isRegistered();
    }

    /**
     * Application has no window of its own, so the WindowManager is fetched as a system service.
     */
    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }


    public static App get() {
        return app;
    }

    /**
     * Registers one delegate for seven notification ids and one session listener; calling it again
     * would add a second delegate and listener.
     */
    public void addDelegate() {
        // REQUEST_ADD opens the request screen and then also reaches the notification update
        // below.
        delegate = new NotificationCenter.Delegate() {
            @Override
            public void onReceived(int id, Object args) {
                if (id == NotificationCenter.REQUEST_ADD) {
                    openRequestActivity();
                }
                if (id == NotificationCenter.TYPING_STATUS_RECEIVED) {
                    // typing status needs no request notification update
                } else if (id == NotificationCenter.REQUEST_ADD ||
                        id == NotificationCenter.REQUEST_CANCELLED ||
                        id == NotificationCenter.REQUEST_CORNOMETER_UPDATE ||
                        id == NotificationCenter.REQUEST_DENIED ||
                        id == NotificationCenter.REQUEST_TIMEDOUT ||
                        id == NotificationCenter.REQUEST_ACCEPTED) {
                    NotificationManager.getInstance().updateRequestNotification();
                }
            }
        };
        // The delegate only receives ids registered here, which matches the ids tested in
        // onReceived.
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_ADD);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_CANCELLED);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_CORNOMETER_UPDATE);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_TIMEDOUT);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_DENIED);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.REQUEST_ACCEPTED);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.TYPING_STATUS_RECEIVED);
        SessionUtils.get(this).addSessionChangedListener(new SessionUtils.SessionChangedListener() {
            @Override
            public void onSessionChanged() {
                // Retries stay on only while the session is registered; both other branches turn
                // them off.
                if (SessionUtils.get().isRegistered()) {
                    ConnectionController.getInstance().shouldRetry(true);
                } else if (SessionUtils.get().isNotRegistered()) {
                    ConnectionController.getInstance().shouldRetry(false);
                } else {
                    ConnectionController.getInstance().shouldRetry(false);
                }
            }

            @Override
            public void onSessionError(int code) {
            }
        });
    }

    /**
     * Started from the Application context, not an Activity, which is why FLAG_ACTIVITY_NEW_TASK
     * is required.
     */
    public void openRequestActivity() {
        Intent i = new Intent(this, RequestActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        startActivity(i);
    }

    /**
     * Returns a newly built version with fixed values, number 1, on each call.
     */
    public Version getCurrentVersion() {
        Version current = new Version();
        current.number = 1;
        current.code = "ver 1";
        current.name = "first version";
        current.description = "no description";
        current.flag = "no flag";
        return current;
    }


    /**
     * Posts through the main handler so SHOULD_RECONNECT delegates run on the UI thread, with a
     * null argument.
     */
    public void reconnect() {
        looper.post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotification(NotificationCenter.SHOULD_RECONNECT, null);
            }
        });
    }

    /**
     * Same as reconnect(), but the time is passed to delegates boxed as a Long; BaseActivity calls
     * this with 0.
     */
    public void reconnect(final long time) {
        looper.post(new Runnable() {
            @Override
            public void run() {
                Long l = new Long(time);
                NotificationCenter.getInstance().postNotification(NotificationCenter.SHOULD_RECONNECT, l);
            }
        });
    }

    /**
     * Posts CHAT_LIST_SHOULD_UPDATE on the main thread with no argument.
     */
    public void broadcastChat() {
        get().looper.post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotification(NotificationCenter.CHAT_LIST_SHOULD_UPDATE, null);
            }
        });
    }

    public Handler looper() {
        return looper;
    }

    /**
     * One shared runnable reads AddRequest.current on each run, so it always counts down the
     * current request, not one captured at creation.
     */
    public Runnable getRequestRunnable() {
        if (requestRunnable == null) {
            requestRunnable = new Runnable() {
                @Override
                public void run() {
                    AddRequest current = AddRequest.current;
                    // No pending request: the chain stops, since nothing is rescheduled.
                    if (current == null)
                        return;
                    long nt = System.currentTimeMillis();
                    // Milliseconds left; for example a timeout 4500 ms from now gives 4500, which
                    // posts a countdown update, while 800 is treated as expired.
                    long lt = current.timeout - nt;
                    if (lt > 1000) {
                        current.leftTime = lt;
                        NotificationCenter.getInstance().postNotification(NotificationCenter.REQUEST_CORNOMETER_UPDATE,
                                null);
                    } else {
                        // Anything at or under one second counts as timed out, so the countdown
                        // never shows a final partial second.
                        current.leftTime = 0;
                        current.setTimedout();
                        NotificationCenter.getInstance().postNotification(NotificationCenter.REQUEST_TIMEDOUT,
                                null);
                    }
                    // Reschedules only while the request is still waiting, which ends the
                    // one-second loop once setTimedout or another state change applies.
                    if (current.isWaiting()) {
                        looper.postDelayed(this, 1000);
                    }
                }
            };
        }
        return requestRunnable;
    }

    /**
     * Removing any pending post first keeps a single countdown chain running, so repeated calls do
     * not speed up the ticks.
     */
    public void postRequestRunnable() {
        stopRequestRunnable();
        looper.post(getRequestRunnable());
    }

    public void stopRequestRunnable() {
        looper.removeCallbacks(getRequestRunnable());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen metrics can change with the configuration, such as on rotation, so Units is set
        // up again.
        Units.init(getWindowManager());
    }

    /**
     * Result handling and any exception it throws stay inside onComplete; an exception is printed
     * and no dialog is shown.
     */
    public void checkVersion(final Activity activity) {
        final String api = Config.checkVersion("android", "1");
        final Getter getter = new Getter(api, new HttpJsonListener() {
            @Override
            public void onComplete(JSONObject object) {
                try {
                    handleVersionStatus(activity, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getter.get();
    }

    /**
     * Blocking HTTP read of the init endpoint; I/O and JSON errors propagate to getInitId's
     * caller.
     */
    private InitId init() throws Exception {
        Log.d("App", "init initId");
        URL url = new URL(Config.init());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        new BufferedInputStream(urlConnection.getInputStream(), 80);
        BufferedReader r = new BufferedReader(new InputStreamReader(
                urlConnection.getInputStream()));
        StringBuilder total = new StringBuilder();
        String line;
        // Lines are joined without separators, which is fine for JSON since line breaks are only
        // whitespace there.
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        try {
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject(total.toString());
        // A missing or JSON-null iid gives a null id, which is still cached as the current InitId.
        String iid = object.has("iid") && !object.isNull("iid") ? object.getString("iid") : null;
        // Expiry is in seconds; when ex is absent the default 999999999 seconds sets an expiry far
        // in the future.
        long ex = object.has("ex") ? object.getLong("ex") : 999999999;
        return new InitId().setId(iid).setExpiry(ex);
    }

    /**
     * Synchronized so concurrent callers do not fetch twice; the fetch may block the caller on the
     * network, so it should not run on the UI thread.
     */
    public synchronized String getInitId() throws Exception {
        String id = null;
        // Expiry is checked only when expireable is set; otherwise only a null initId triggers a
        // new fetch.
        if (initId == null || (expireable && initId.isExpired())) {
            InitId cur = init();
            if (cur != null) {
                initId = cur;
                id = initId.getId();
            }
        } else {
            id = initId.getId();
        }
        return id;
    }

    /**
     * The next getInitId call fetches a new id.
     */
    public void expireInitId() {
        initId = null;
    }

    public void setExpireable() {
        expireable = true;
    }

    public void setExpireable(boolean expireable) {
        this.expireable = expireable;
    }

    /**
     * Status 1 means nothing to do; status 0 gives a dialog with a dismiss button, and any other
     * status only offers the update button. Missing status or uri throws JSONException.
     */
    public void handleVersionStatus(final Activity activity, JSONObject object) throws Exception {
        int status = object.getInt("status");
        if (status == 1)
            return;
        BaseDialog dialog = new BaseDialog(activity);
        // Not cancelable by back or touching outside, so the only way out is a button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("نیاز به آپدیت");
        if (object.has("message"))
            dialog.setMessage(object.getString("message"));
        // Read before the dialog is shown, so a missing uri throws and no dialog appears.
        final String uri = object.getString("uri");
        if (status == 0) {
            dialog.setNegativeButtonTitle("فعلا نه");
        }
        dialog.setPositiveButtonTitle("آپدیت میکنم");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int button) {
                // Button value 1 only dismisses; any other value opens the uri and finishes the
                // calling activity.
                if (button == 1) {
                    dialog.dismiss();
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
                dialog.dismiss();
                activity.startActivity(i);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns null when the package info lookup throws.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo("ir.tortezo.app", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Init id with an absolute expiry time in epoch milliseconds.
     */
    private static final class InitId {
        private long ex;
        private String id;

        public String getId() {
            return id;
        }

        public long getExpiry() {
            return ex;
        }

        /**
         * True once the current time is past the stored expiry.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - ex > 0;
        }

        public InitId setId(String id) {
            this.id = id;
            return this;
        }

        // ex is given in seconds from now
        public InitId setExpiry(long ex) {
            // Example: ex = 60 stores now + 60000 ms, so isExpired becomes true a minute later.
            this.ex = System.currentTimeMillis() + (ex * 1000);
            return this;
        }
    }
}
