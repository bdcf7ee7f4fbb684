package ir.tortezo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drasatro.fucktor.verc.VersionController;
import com.solnelor.BinaryArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.models.User;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.tortezo.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under Robolectric: runs the main looper while the app's
 * worker threads talk to the server, and starts the activities that the app asks for.
 */
public final class Host {

    /** The app's process-wide singletons; a new test gets new ones, as a new process would. */
    private static final String[] SINGLETONS = {
            "ir.tortezo.app.components.SessionUtils", "ir.tortezo.app.components.NotificationCenter",
            "ir.tortezo.app.components.NotificationManager", "ir.tortezo.app.components.ConnectionController",
            "ir.tortezo.app.db.DatabaseHandler", "ir.tortezo.app.fm.FragmentManager",
            "ir.tortezo.app.models.DiagnosisTalk", "com.drasatro.fucktor.net.GetterQueue",
            "com.drasatro.fucktor.net.HttpRequestQueue", "com.drasatro.fucktor.net.BitmapDownloader",
            "com.drasatro.fucktor.perm.PermissionManager", "com.drasatro.fucktor.alev.AccessController",
            "com.drasatro.fucktor.verc.VersionController"};

    private Host() {
    }

    /**
     * Clears the singletons that an earlier test in the same sandbox left behind and starts the
     * application again on them, as a new process would. Tests call it first.
     */
    public static void newProcess() {
        try {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        User.removeAll();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * The server stand-in (stubs/server), loaded by the system class loader so that one server,
     * started once, serves every sandbox of the test run.
     */
    public static Object server(String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : ClassLoader.getSystemClassLoader()
                    .loadClass("ir.tortezo.stub.server.StubServer").getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on by the given time, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Registers the device through the app's own reg-device request, as the splash screen's "agree" does. */
    public static void registerDevice() {
        final String old = SessionUtils.get().getToken();
        start(SplashActivity.class, null).generateToken();
        runUntil(() -> SessionUtils.get().getToken() != null && !SessionUtils.get().getToken().equals(old));
        Application app = RuntimeEnvironment.getApplication();
        VersionController.getInstance(app).replaceVersions();
        shadowOf(app).clearNextStartedActivities();
    }

    /** A registered device with a logged-in user, stored as LoginActivity stores it after a login. */
    public static void registered() {
        registerDevice();
        SessionUtils.get().setRegistered();
        BinaryArray profile = new BinaryArray();
        for (Object o : new Object[]{1001, 1001, (byte) 1, "سارا", "محمدی", null, "09121234567", "avatar.png", 1}) {
            profile.add(o);
        }
        SessionUtils.get().setProfile(profile);
    }

    /** MainActivity started by the launcher (link null) or by a link, and shown. */
    public static ActivityController<MainActivity> main(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(100);
        return c;
    }

    /** Starts and shows an activity, as the launcher or another activity's startActivity does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Starts each activity that the app asked for, in turn, until none is asked for;
     * returns the last one started (or the given one if it started none).
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = start(type, next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return activity;
    }
}
