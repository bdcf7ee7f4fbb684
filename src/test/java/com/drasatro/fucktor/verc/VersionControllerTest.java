/*
 * Drives VersionController from version 0 to version 2 using a recording builder and a recording
 * listener. The tests check the order of builder calls and listener events, and which versions are
 * stored after a run. The destroys flag decides whether the destroy step succeeds. runToEnd polls
 * the status on the test thread, then runs the main looper until the listener reports the end.
 */
package com.drasatro.fucktor.verc;

import android.content.Context;

import com.drasatro.fucktor.utils.JSONShared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** VersionController run: destroy, build, safe; the versions stored in "verc". */
@RunWith(RobolectricTestRunner.class)
public class VersionControllerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    /**
     * The value destroyVersion returns; it stays false unless a test sets it, which makes the
     * destroy step fail.
     */
    private boolean destroys;
    private VersionController vc;

    @Before
    public void setUp() {
        Host.newProcess();
        vc = VersionController.getInstance(ctx);
        Version v = new Version();
        v.number = 2;
        vc.setNewVersion(v);
        vc.setBuilder(new VersionBuilder() {
            public boolean destroyVersion(Version oldV, Version newV) {
                got.add("destroy " + oldV.number + " " + newV.number);
                return destroys;
            }

            public boolean contructVersion(Version oldV, Version newV) {
                got.add("build " + oldV.number + " " + newV.number);
                return true;
            }
        });
        vc.addVersionBuilderStatusListener(new VersionBuilderStatusListener() {
            public void onStartDestroying() { got.add("destroying"); }
            public void onDestroyed() { got.add("destroyed"); }
            public void onStartBuilding() { got.add("building"); }
            public void onBuilt() { got.add("built"); }
            public void onError(Exception e) { got.add(e.getMessage()); }
            public void onSafe() { got.add("safe, inited " + vc.isInited()); }
        });
    }

    /**
     * Runs the controller and then the main looper until the end is told; returns whether the new
     * version was in place at the moment the run's status showed its end.
     */
    private boolean runToEnd() {
        vc.run();
        long end = System.currentTimeMillis() + 10000;
        // The status is polled without running the main looper, so listener events posted there
        // arrive only in the runUntil call below.
        while (vc.getStatus() != VersionController.STATUS_SAFE && vc.getStatus() != VersionController.STATUS_ERROR
                && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        boolean inited = vc.isInited();
        Host.runUntil(() -> got.get(got.size() - 1).matches("safe.*|cannot.*"));
        return inited;
    }

    @Test
    public void runDestroysBuildsAndStoresTheVersions() {
        destroys = true;
        assertTrue(runToEnd());
        // Builder calls come first and listener events after them, because the events wait for the
        // main looper, which runToEnd runs only after the status has ended.
        assertEquals(Arrays.asList("destroy 0 2", "build 0 2", "destroying", "destroyed", "building", "built",
                "safe, inited true"), got);
        JSONShared stored = new JSONShared(ctx, VersionController.SHARED_NAME);
        assertEquals(2, stored.getJSONObject("current_version", null).optInt("number"));
        // pre_version keeps the number that was replaced, 0 here, and current_version keeps the
        // new 2.
        assertEquals(0, stored.getJSONObject("pre_version", null).optInt("number"));
    }

    @Test
    public void aFailedStepEndsInErrorAndTheNextRunTriesAgain() {
        runToEnd();
        // With destroys false the run stops after the destroy step. The builder is never asked to
        // build, and onError gets a message starting with "cannot".
        assertEquals(Arrays.asList("destroy 0 2", "destroying", "cannot destroy"), got);
        // A failed run stores no current version, so the next run tries the whole change again.
        assertNull(new JSONShared(ctx, VersionController.SHARED_NAME).getJSONObject("current_version", null));
        destroys = true;
        got.clear();
        assertTrue(runToEnd());
        assertEquals("safe, inited true", got.get(got.size() - 1));
    }

    @Test
    public void aSecondRunBeforeTheFirstHasStartedDoesNothing() {
        destroys = true;
        vc.run();
        assertTrue(runToEnd());
        // Lets any work left from the extra run call fall due before counting destroy calls;
        // exactly one such call shows the second run did nothing.
        Host.idle(200);
        assertEquals(1, Collections.frequency(got, "destroy 0 2"));
    }
}
