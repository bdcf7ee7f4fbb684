package ir.tortezo.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.SearchFlagView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The content tab's search (ContentMainFragment) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentSearchTest {

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        Screens.registered();
        main = Host.main(null).get();
        ((ViewGroup) main.findViewById(R.id.tl)).getChildAt(2).performClick();
        list = main.findViewById(R.id.search_list);
        Screens.await(list, "آنفلوآنزا");
    }

    @Test
    public void openingListsTheSectionsAndAQuerySearches() {
        assertTrue(Screens.texts(list), Screens.texts(list).startsWith("بیشتر|بیماری‌ها|آنفلوآنزا|"));
        TextView chip = (TextView) ((ViewGroup) main.findViewById(R.id.flags_holder)).getChildAt(0);
        assertTrue(chip.getText().toString().startsWith("بیماری‌ها, داروها"));
        assertEquals(SearchFlagView.SELECTED_TEXT_COLOR, chip.getCurrentTextColor());

        Screens.search(main, "میگرن");
        // The new query's results replace the list asynchronously, so the test waits until the
        // earlier result is gone before checking.
        Host.runUntil(() -> !Screens.texts(list).contains("آنفلوآنزا"));
        assertTrue(Screens.texts(list), Screens.texts(list).startsWith("بیماری‌ها|میگرن|"));
    }

    @Test
    public void aQueryUnderThreeLettersOnlyShowsAToast() {
        Screens.search(main, "ab");
        // A two-letter query is refused before any request: a toast appears and the progress view
        // stays hidden.
        assertEquals("query length is below 3 characters", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, Screens.active(main).getView().findViewById(R.id.pr).getVisibility());
    }

    @Test
    public void moreRunsTheSectionQueryAndTheEndLoadsTheNextPage() {
        Screens.tap(list, "بیماری‌ها");
        Host.runUntil(() -> !Screens.texts(list).contains("بیشتر"));
        assertTrue(Screens.texts(list), Screens.texts(list).startsWith("بیماری‌ها|آنفلوآنزا|"));
        // The section query fills the list with eight items.
        assertEquals(8, list.getAdapter().getItemCount());

        View progress = Screens.active(main).getView().findViewById(R.id.pr);
        // Scrolling far down shows the progress view at the bottom edge while the next page loads.
        // Once it hides, the count is still 8.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) progress.getLayoutParams()).gravity);
        Host.runUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(8, list.getAdapter().getItemCount());
        list.scrollBy(0, -100000);
        // Reaching the end a second time does not show the progress view again.
        list.scrollBy(0, 100000);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
