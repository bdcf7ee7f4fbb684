package ir.tortezo.app.tortezo;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.ConnectionController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The event socket: the service the app starts connects a registered session and MainActivity shows its state. */
@RunWith(RobolectricTestRunner.class)
public class EventSocketTest {

    @Before
    public void setUp() {
        Host.newProcess();
        Host.server("start");
        // the host creates the service that the application asked for
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MService.class, service).create().startCommand(0, 1);
        MService.setAttemptionDate(1000);
    }

    @Test
    public void registeredSessionConnectsAndHidesStatus() {
        MainActivity main = LoginTest.signIn("sara@mail.example", "Sara", "Karimi");
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        Host.idle(100);
        assertEquals(View.GONE, main.netStatus.getVisibility());
    }

    @Test
    public void serverAwayShowsConnectingAndRetriesWithGrowingDelay() {
        LoginTest.signIn("sara@mail.example", "Sara", "Karimi");
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        Host.server("stop");
        MainActivity main;
        try {
            // the user opens the app again while the server is away: it retries at once, then
            // after 2, 4 and 8 seconds
            main = Host.start(MainActivity.class, null);
            Host.runUntil(() -> main.netStatus.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.connecting), main.netStatus.getText().toString());
            Host.runUntil(() -> MService.nextAttemp == 8000);
        } finally {
            Host.server("start");
        }
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        Host.idle(100);
        assertEquals(View.GONE, main.netStatus.getVisibility());
    }
}
