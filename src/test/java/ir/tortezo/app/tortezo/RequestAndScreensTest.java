/*
 * Checks screens that open only through explicit intents. Each test starts from Host.newProcess.
 * One test feeds AddRequest.handle a JSON message of type "add" and follows the activity intent it
 * fires; the others start EmergencyActivity or TestActivity directly with Host.start. The
 * assertions read the shadows of the application and of the notification manager, and walk view
 * trees by hand.
 */
package ir.tortezo.app.tortezo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.AddRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An add request from the server, and the screens that open only by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class RequestAndScreensTest {

    @Before
    public void setUp() {
        Host.newProcess();
    }

    @Test
    public void addRequestOpensRequestScreenAndNotifies() throws Exception {
        AddRequest.handle(new JSONObject().put("t", "add"));
        // handle starts its screen through the application, so the intent is taken from the
        // application shadow's queue of started activities.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());
        // The notification shows up only once the request screen is actually started and idled,
        // and exactly one must be posted.
        Host.start(RequestActivity.class, opened);
        Host.idle(100);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Only the suffix is fixed; the name before it is not checked.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras
                .getString(Notification.EXTRA_TITLE).endsWith(" is requesting you"));
    }

    @Test
    public void emergencyScreenShowsItsBar() {
        EmergencyActivity emergency = Host.start(EmergencyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmergencyActivity.class));
        ViewGroup holder = emergency.findViewById(R.id.actionbar_holder);
        // The bar is the holder's first child, and its title must be the emergency label.
        assertEquals("اورژانس", ((SimpleActionBar) holder.getChildAt(0)).getTitle());
        assertTrue(holder.getChildAt(0).isShown());
    }

    @Test
    public void testScreenShowsItsCard() {
        TestActivity test = Host.start(TestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        Host.idle(100);
        List<TextView> texts = new ArrayList<>();
        texts(test.findViewById(R.id.container), texts);
        assertEquals("#در_خانه_بمانیم", texts.get(0).getText().toString());
        // getTextSize is in pixels, so 19 units scale by the screen density; at density 2.0 the
        // size must be 38 ± 0.5.
        assertEquals(19 * test.getResources().getDisplayMetrics().density, texts.get(0).getTextSize(), 0.5);
        assertTrue(texts.get(1).getText().toString().startsWith("ویروس مخوف کرونا"));
    }

    /**
     * Adds only TextViews that are shown. Hidden views are dropped and their children do not count
     * as shown either, so index 0 is the first visible text in tree order.
     */
    private static void texts(View view, List<TextView> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
