/*
 * Robolectric tests that write an access file, load it through AccessController, change levels,
 * and check both what the listener is told and what is written back. The listener turns every
 * callback into one string in got, so each test compares the exact sequence of events.
 * Host.runUntil waits for the asynchronous load and sync.
 */
package com.drasatro.fucktor.alev;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tortezo.app.Host;

import static org.junit.Assert.assertEquals;

/** AccessController: load the token and levels, change a level, listeners told, file synced. */
@RunWith(RobolectricTestRunner.class)
public class AccessControllerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    /**
     * Each callback becomes "changed" or "loaded" followed by the key and each level's line after
     * a comma, or just "error".
     */
    private final AccessChangedListener listener = new AccessChangedListener() {
        public void onChanged(String key, ArrayList<AccessLevel> levels) {
            got.add("changed " + key + lines(levels));
        }

        public void onError(Exception e) { got.add("error"); }

        public void onLoad(String key, ArrayList<AccessLevel> levels) {
            got.add("loaded " + key + lines(levels));
        }
    };

    private static String lines(List<AccessLevel> levels) {
        StringBuilder b = new StringBuilder();
        for (AccessLevel l : levels) {
            b.append(",").append(l.toLine());
        }
        return b.toString();
    }

    /**
     * Gives "" when the file cannot be read yet, so polling a file the sync has not written keeps
     * waiting instead of throwing.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    @Before
    public void setUp() { Host.newProcess(); }

    @Test
    public void loadsChangesAndSyncsLevels() throws Exception {
        File f = new File(ctx.getFilesDir(), "acl");
        // The token line comes first, then the level lines. The expected "loaded tok,read 2,write
        // all 5" shows that the blank line and "bad" are left out and that a name with spaces is
        // kept.
        Files.write(f.toPath(), "tok\n\nread 2\nbad\nwrite all 5\n".getBytes());
        AccessController ac = AccessController.getInstance(new AccessControllerConfiguration(ctx, f.getPath()));
        ac.addListener(listener);
        ac.load();
        Host.runUntil(() -> got.size() == 1);
        // As the expected list shows, " READ" updates the existing "read" entry instead of adding
        // one, and "new" is added at the end.
        ac.changeAccessLevel(" READ", 3);
        ac.changeAccessLevel("new", 1);
        ac.triggerAllChanged();
        ac.postSyncFile();
        Host.runUntil(() -> got.size() == 2);
        assertEquals(Arrays.asList("loaded tok,read 2,write all 5", "changed tok,read 3,write all 5,new 1"), got);
        // The file is rewritten in the same order, without the lines the load dropped.
        Host.runUntil(() -> read(f).equals("tok\nread 3\nwrite all 5\nnew 1\n"));
    }

    @Test
    public void aFailedLoadTellsTheListeners() {
        // The directory does not exist, so the load ends in onError.
        File f = new File(ctx.getFilesDir(), "no/such/dir/acl");
        AccessController ac = AccessController.getInstance(new AccessControllerConfiguration(ctx, f.getPath()));
        ac.addListener(listener);
        ac.load();
        Host.runUntil(() -> got.size() == 1);
        assertEquals(Arrays.asList("error"), got);
    }

    @Test
    public void anEmptyTokenIsKeptThroughASyncAndALoad() {
        File f = new File(ctx.getFilesDir(), "acl");
        AccessController ac = AccessController.getInstance(new AccessControllerConfiguration(ctx, f.getPath()));
        ac.addListener(listener);
        ac.load();
        Host.runUntil(() -> got.size() == 1);
        ac.changeAccessLevel("read", 2);
        ac.postSyncFile();
        // An empty token is written as an empty first line.
        Host.runUntil(() -> read(f).equals("\nread 2\n"));
        Host.newProcess();
        ac = AccessController.getInstance(new AccessControllerConfiguration(ctx, f.getPath()));
        ac.addListener(listener);
        ac.load();
        Host.runUntil(() -> got.size() == 2);
        // After the reload, the empty first line comes back as an empty token next to "read 2".
        assertEquals(Arrays.asList("loaded ", "loaded ,read 2"), got);
    }
}
