/*
 * Checks that SessionManager returns one instance per store name, that put/get and putSync/getSync
 * read back what was written, and that each value also appears in a JSONShared opened on the same
 * name.
 */
package com.drasatro.fucktor.ses;

import android.content.Context;

import com.drasatro.fucktor.utils.JSONShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** SessionManager: one store per name, values written through to its file. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void namedSessionsKeepTheirValuesOnFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        SessionManager def = SessionManager.shared(ctx);
        def.put("k", "v");
        SessionManager.get(ctx, "other").putSync("k", "w");
        // shared(ctx) and get(ctx, "ses_def") must return the very same object, so the default
        // store is the one named ses_def.
        assertSame(def, SessionManager.get(ctx, "ses_def"));
        assertEquals("v", def.get("k"));
        assertEquals("w", SessionManager.get(ctx, "other").getSync("k"));
        assertNull(def.get("none"));
        assertEquals("v", new JSONShared(ctx, "ses_def").getString("k", null));
        assertEquals("w", new JSONShared(ctx, "other").getString("k", null));
    }
}
