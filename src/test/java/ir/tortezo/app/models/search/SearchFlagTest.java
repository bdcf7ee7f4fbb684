/*
 * Checks that a BooleanSearchFlag survives a toBinary and parse round trip, and that
 * SearchFlagView.init colours its chip by the parsed state.
 */
package ir.tortezo.app.models.search;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.tortezo.app.views.SearchFlagView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchFlagTest {

    /** A boolean flag's chip shows the state its byte carries: 1 selected (as toBinary writes it), 0 not. */
    @Test
    public void aBooleanFlagChipShowsItsState() throws Exception {
        SearchFlagView chip = new SearchFlagView(RuntimeEnvironment.getApplication());
        chip.init(SearchFlag.parse(new SearchFlag.BooleanSearchFlag("open24", "شبانه‌روزی", true).toBinary()));
        assertEquals(SearchFlagView.SELECTED_TEXT_COLOR, chip.getCurrentTextColor());
        // The same chip is initialised again, so init must replace the selected colour, not keep
        // it.
        chip.init(SearchFlag.parse(new SearchFlag.BooleanSearchFlag("open24", "شبانه‌روزی", false).toBinary()));
        assertEquals(Color.BLACK, chip.getCurrentTextColor());
    }
}
