/*
 * Tests NotificationCenter delivery and NotificationManager's tap intents on a fresh process.
 * Delegates record "name id arg" strings into got, so each test compares the delivered calls, in
 * order, with the list it expects.
 */
package ir.tortezo.app.components;

import android.app.PendingIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** NotificationCenter: delegates get only the ids they registered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final List<String> got = new ArrayList<>();
    private NotificationCenter nc;

    private NotificationCenter.Delegate delegate(final String name) {
        return new NotificationCenter.Delegate() {
            public void onReceived(int id, Object arg) { got.add(name + " " + id + " " + arg); }
        };
    }

    @Before
    public void setUp() {
        Host.newProcess();
        nc = NotificationCenter.getInstance();
    }

    @Test
    public void delegatesGetOnlyTheirIds() {
        NotificationCenter.Delegate a = delegate("a");
        nc.addDelegate(a, NotificationCenter.SEARCHED);
        // Adding the same delegate twice still yields one delivery of q, as the expected list
        // shows, so registration does not duplicate.
        nc.addDelegate(a, NotificationCenter.SEARCHED);
        nc.addDelegate(delegate("b"), NotificationCenter.USER_UPDATED);
        nc.postNotification(NotificationCenter.SEARCHED, "q");
        nc.removeDelegate(a, NotificationCenter.SEARCHED);
        nc.postNotification(NotificationCenter.SEARCHED, "r");
        // b only hears USER_UPDATED, and its null argument is recorded as the text null.
        nc.postNotification(NotificationCenter.USER_UPDATED, null);
        assertEquals(Arrays.asList("a " + NotificationCenter.SEARCHED + " q", "b " + NotificationCenter.USER_UPDATED + " null"), got);
    }

    /** A chat's tap intent, made after the main list's, leaves the main list's without a chat. */
    @Test
    public void mainListTapKeepsNoChatAfterAChatTap() {
        PendingIntent list = NotificationManager.getInstance().getMainListPendingIntent();
        NotificationManager.getInstance().getChatPendingIntent(7);
        assertFalse(shadowOf(list).getSavedIntent().hasExtra("chat_id"));
    }

    /** A delegate added while a notification is delivered hears from the next one on. */
    @Test
    public void changesDuringDeliveryAndDelayedPostsWait() {
        final NotificationCenter.Delegate late = delegate("late");
        nc.addDelegate(new NotificationCenter.Delegate() {
            // Adds late while post 1 is being delivered. late does not get post 1, since got stays
            // empty, but it does get post 2.
            public void onReceived(int id, Object arg) { nc.addDelegate(late, id); }
        }, NotificationCenter.SEARCHED);
        nc.postNotification(NotificationCenter.SEARCHED, 1);
        // While delayed, post 2 is held and nothing is delivered. Turning the delay off delivers
        // the held post, and only late records it.
        nc.setDelayed(true);
        nc.postNotification(NotificationCenter.SEARCHED, 2);
        assertEquals(0, got.size());
        nc.setDelayed(false);
        assertEquals(Arrays.asList("late " + NotificationCenter.SEARCHED + " 2"), got);
    }
}
