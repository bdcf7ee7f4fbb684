package ir.tortezo.app.tortezo;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.ConnectionController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The event socket: the service the app starts connects a registered session and MainActivity shows its state. */
@RunWith(RobolectricTestRunner.class)
public class EventSocketTest {

    private ServiceController<MService> service;

    @Before
    public void setUp() {
        Host.newProcess();
        Host.server("start");
        // the host creates the service that the application asked for
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MService.class.getName(), service.getComponent().getClassName());
        this.service = Robolectric.buildService(MService.class, service).create().startCommand(0, 1);
        MService.setAttemptionDate(1000);
    }

    /** The service goes with its process, so a later test's drop reaches only that test's service. */
    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void registeredSessionConnectsAndHidesStatus() {
        MainActivity main = LoginTest.signIn("sara@mail.example", "Sara", "Karimi");
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        Host.idle(100);
        assertEquals(View.GONE, main.netStatus.getVisibility());
    }

    /** The system restarts the service; then a drop is answered once, and the reconnect leaves no old client running. */
    @Test
    public void restartedServiceRetriesOnceAndReconnectStopsTheOldClient() {
        service.destroy();
        service = Robolectric.buildService(MService.class).create().startCommand(0, 2);
        LoginTest.signIn("sara@mail.example", "Sara", "Karimi");
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        int selectors = selectorThreads();
        Host.server("stop");
        try {
            Host.runUntil(() -> MService.nextAttemp != 1000);
            assertEquals(2000, MService.nextAttemp);
        } finally {
            Host.server("start");
        }
        Host.runUntil(() -> ConnectionController.getInstance().isConnected());
        Host.runUntil(() -> selectorThreads() <= selectors);
    }

    /** Running Jetty selector threads (the server's and each started client factory's). */
    private static int selectorThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().contains(" Selector")) n++;
        }
        return n;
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
