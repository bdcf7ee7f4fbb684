/*
 * Delivers the same search link to MainActivity in two ways: as the launching intent through
 * Host.main(LINK), and as a new intent to an activity already running. One helper checks both.
 * setUp calls Screens.registered before each test. assertSearched waits for the search list and
 * then for the link's results, and checks the selected tab and the action bar's input text.
 */
package ir.tortezo.app.tortezo;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fragments.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The /search?q= link opens the content tab and searches, whether it starts the app or reaches it running. */
@RunWith(RobolectricTestRunner.class)
public class SearchLinkTest {

    private static final String LINK = "http://site.example/search?q=میگرن";

    @Before
    public void setUp() {
        Screens.registered();
    }

    @Test
    public void aLinkThatStartsTheAppSearches() {
        // Host.main returns a controller, and get gives the activity it launched with the link.
        assertSearched(Host.main(LINK).get());
    }

    @Test
    public void aLinkWhileTheAppRunsSearches() {
        ActivityController<MainActivity> c = Host.main(null);
        // newIntent hands the ACTION_VIEW link to the running activity instead of starting a new
        // one.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertSearched(c.get());
    }

    private static void assertSearched(MainActivity main) {
        // The search list exists only once the content tab has been built, so it is awaited before
        // being read.
        Host.runUntil(() -> main.findViewById(R.id.search_list) != null);
        RecyclerView list = main.findViewById(R.id.search_list);
        // the tab's own first search (all sections) is answered first; the link's search follows it
        Host.runUntil(() -> Screens.texts(list).contains("میگرن") && !Screens.texts(list).contains("آنفلوآنزا"));
        // The content tab is the third child of the tab layout, and it must be the one marked
        // selected.
        assertTrue(((ViewGroup) main.findViewById(R.id.tl)).getChildAt(2).isSelected());
        EditText input = (EditText) Screens.find(main.findViewById(R.id.actionbar_holder), v -> v instanceof EditText);
        assertEquals("میگرن", input.getText().toString());
    }
}
