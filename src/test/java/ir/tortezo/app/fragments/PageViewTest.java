/*
 * Checks pages rendered from a view-model tree. Each screen test starts MainActivity on a page
 * link, waits until PageViewFragment is active and its texts load, then finds views by their model
 * view class. Later models are bound only after the cached stack's RecyclerView is scrolled, so
 * tests scroll before awaiting them. One test follows links into a disease screen and into a page
 * link that the activity resolves itself and gets back through newIntent; another checks model
 * properties and the binary round trip without a screen; the last checks the not-found
 * placeholder.
 */
package ir.tortezo.app.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnelor.BinaryArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.models.view.ImageViewModel;
import ir.tortezo.app.models.view.TextViewModel;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.modelview.ModelCachedStackGroupView;
import ir.tortezo.app.views.modelview.ModelCardGroupView;
import ir.tortezo.app.views.modelview.ModelDividerView;
import ir.tortezo.app.views.modelview.ModelImageView;
import ir.tortezo.app.views.modelview.ModelLinkGroupView;
import ir.tortezo.app.views.modelview.ModelMapView;
import ir.tortezo.app.views.modelview.ModelSliderGroupView;
import ir.tortezo.app.views.modelview.ModelStackGroupView;
import ir.tortezo.app.views.modelview.ModelTableGroupView;
import ir.tortezo.app.views.modelview.ModelTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages (/content/graph/node?id=) rendered from the server's view-model tree (PageViewFragment). */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

    /**
     * Page links end in a node id; the tests append 1, 2, 3 or 99.
     */
    private static final String PAGE = "http://site.example/content/graph/node?id=";

    @Before
    public void setUp() {
        // No activity here: each test starts its own on a page link.
        Screens.registered();
    }

    @Test
    public void aPageRendersItsViewModelTree() {
        // Starting with a link opens that page in place of the default screen.
        MainActivity main = Host.main(PAGE + 3).get();
        Host.runUntil(() -> Screens.active(main) instanceof PageViewFragment);
        View page = Screens.active(main).getView();
        // Waits until the table shows its header and first row.
        Screens.await(page, "شاخص|محدوده طبیعی|هموگلوبین مردان|۱۳٫۵ تا ۱۷٫۵|");
        assertTrue(Screens.texts(main.findViewById(R.id.actionbar_holder)).contains("آشنایی با آزمایش خون کامل"));
        // The cached stack is a RecyclerView, so its later models are bound only once scrolled to.
        RecyclerView stack = (RecyclerView) Screens.find(page, v -> v instanceof ModelCachedStackGroupView);
        assertNotNull(Screens.find(page, v -> v instanceof ModelTableGroupView));
        // the page sets no line limit, bold texts included
        assertNull(Screens.find(page, v -> v instanceof ModelTextView && ((TextView) v).getMaxLines() != Integer.MAX_VALUE));
        // Scrolling to the last item binds the models at the end of the page.
        stack.scrollToPosition(stack.getAdapter().getItemCount() - 1);
        Screens.await(page, "درباره آزمایش CBC|");
        assertTrue(Screens.texts(Screens.find(page, v -> v instanceof ModelCardGroupView)).contains("با پزشک"));
        // The slider's adapter holds two pages.
        assertEquals(2, ((ModelSliderGroupView) Screens.find(page, v -> v instanceof ModelSliderGroupView)).getAdapter().getCount());
        // A link group can wrap a plain stack group as its first child.
        assertNotNull(Screens.find(page, v -> v instanceof ModelLinkGroupView && ((ModelLinkGroupView) v).getChildAt(0) instanceof ModelStackGroupView));
    }

    @Test
    public void aPageLinkOpensADetailScreenOrTheAppsOwnLink() {
        ActivityController<MainActivity> c = Host.main(PAGE + 1);
        MainActivity main = c.get();
        Host.runUntil(() -> Screens.active(main) instanceof PageViewFragment);
        View page = Screens.active(main).getView();
        Screens.await(page, "به راهنمای سلامت خوش آمدید|");
        assertNotNull(Screens.find(page, v -> v instanceof ModelImageView));
        RecyclerView stack = (RecyclerView) Screens.find(page, v -> v instanceof ModelCachedStackGroupView);
        // Scrolls partway so the divider model is bound before the test looks for it.
        stack.scrollToPosition(8);
        Host.runUntil(() -> Screens.find(page, v -> v instanceof ModelDividerView) != null);
        stack.scrollToPosition(stack.getAdapter().getItemCount() - 1);
        Screens.await(page, "میگرن چیست؟|");

        Screens.tap(page, "میگرن چیست؟");
        // A disease link opens the disease screen in the app.
        assertTrue(Screens.active(main) instanceof DiseaseViewFragment);
        Screens.await(main.findViewById(R.id.actionbar_holder), "میگرن");
        // Back to the page before the next tap.
        Screens.active(main).removeSelf();

        Screens.tap(page, "مراکز درمانی تهران");
        // A link to another page leaves as a started intent rather than opening in place.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(PAGE + 2, link.getDataString());
        // The intent resolves to MainActivity, so the app handles its own page links.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Delivers the intent to the running activity, as the system would.
        c.newIntent(link);
        Screens.await(main.findViewById(R.id.actionbar_holder), "مراکز درمانی تهران");
        // The second page holds a map model.
        Host.runUntil(() -> Screens.find(Screens.active(main).getView(), v -> v instanceof ModelMapView) != null);
    }

    @Test
    public void viewModelsKeepTheirPropertiesApartAndRoundTrip() throws Exception {
        ImageViewModel image = new ImageViewModel("a.png");
        // An opaque ARGB fill colour, set by key.
        image.setProperty(ImageViewModel.FILL_COLOR, 0xFFE0E0E0);
        image.setAutoDownload(false);
        // The colour reads back through its getter, and auto-download, set apart from it, stays
        // false.
        assertEquals(0xFFE0E0E0, image.getFillColor());
        assertFalse(image.getAutoDownload());
        // Adding the bold style sets no line limit, so getMaxLines gives -1.
        assertEquals(-1, new TextViewModel("متن").addStyle(TextViewModel.STYLE_BOLD).getMaxLines());
        // a model with no property set parses back from its own binary form
        assertTrue(ViewModel.parse(BinaryArray.parseBinaryArray(new ImageViewModel().toBinary().toByteArray())) instanceof ImageViewModel);
    }

    @Test
    public void aMissingPageShowsThePlaceholder() {
        // Node 99 has no page.
        MainActivity main = Host.main(PAGE + 99).get();
        Host.runUntil(() -> Screens.active(main) instanceof PageViewFragment);
        View page = Screens.active(main).getView();
        Screens.await(page, "صفحه پیدا نشد");
        // The placeholder view is visible along with its message.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ph).getVisibility());
    }
}
