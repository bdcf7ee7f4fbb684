/*
 * Drives the app's detail screens under Robolectric the way a user reaches them. Most tests switch
 * to the content tab, search, tap a result and read the screen's shown texts as one "|"-joined
 * string, with the bar's title first. The helpers open and shown chain Screens steps with
 * Host.runUntil, so each assertion runs only after the asynchronous load has put the expected text
 * on screen. Other tests build a DiseaseView or PopupAlert directly, or fire the global link
 * listener to check routing, the user registry and the not-found placeholder. Intents the screens
 * start are read back from the activity's shadow.
 */
package ir.tortezo.app.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.models.Disease;
import ir.tortezo.app.models.Media;
import ir.tortezo.app.models.User;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.CoverView;
import ir.tortezo.app.views.DiseaseView;
import ir.tortezo.app.views.PopupAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screens, opened as a user opens them: a search result, then the links inside. */
@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

    /**
     * Set anew in setUp for each test; every helper reads the active fragment of its custom
     * fragment manager.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before the activity starts: it makes a new process, pauses the Choreographer and
        // registers a session.
        Screens.registered();
        // Host.main with null starts MainActivity without a link, so it opens on its default
        // screen.
        main = Host.main(null).get();
    }

    /** Searches in the content tab, taps the result with this title and waits for its screen. */
    private String open(String query, String title, String shows) {
        ((ViewGroup) main.findViewById(R.id.tl)).getChildAt(2).performClick();
        // The same list is awaited twice: first for the tab's own content, which shows the tab has
        // loaded, then for the search hit.
        RecyclerView list = main.findViewById(R.id.search_list);
        // Waits for the tab's first content so the search starts on a loaded list.
        Screens.await(list, "آنفلوآنزا");
        Screens.search(main, query);
        // The progress view is read from the screen that is active after the search, and the hits
        // are awaited only once it is GONE.
        View progress = Screens.active(main).getView().findViewById(R.id.pr);
        Host.runUntil(() -> progress.getVisibility() == View.GONE);
        Screens.await(list, title);
        Screens.tap(list, title);
        // shows is text from the opened screen's body, so the return waits until the detail has
        // loaded, not just been pushed.
        return shown(shows);
    }

    /** The texts of the screen on top, once they contain the given text; the bar's title first. */
    private String shown(String text) {
        // The active fragment is re-read on each poll, since the tap may still be pushing a new
        // one.
        Host.runUntil(() -> Screens.texts(Screens.active(main).getView()).contains(text));
        // Bar texts come first, so tests check the title with startsWith; both parts end in "|",
        // giving for example "title|row|row|".
        return Screens.texts(main.findViewById(R.id.actionbar_holder)) + Screens.texts(Screens.active(main).getView());
    }

    private Intent started() {
        // Each call takes the next intent off the shadow's queue, so a test reads one started
        // activity per call.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aPostShowsItsContentSharesItsLinkAndOpensItsRelations() {
        String s = open("ده نکته", "ده نکته برای پیشگیری از آنفلوآنزا", "واکسن سالانه بزنید.");
        // The "|" after the title makes the match exact: the bar shows this title and nothing
        // longer.
        assertTrue(s, s.startsWith("ده نکته برای پیشگیری از آنفلوآنزا|"));
        assertTrue(s, s.contains("|بیماری‌ها|آنفلوآنزا|"));
        // The share button has no text for Screens.tap to match, so it is found by the resource id
        // its drawable was made from.
        View share = Screens.find(Screens.active(main).getView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.mipmap.share);
        assertTrue(share.isShown());
        share.performClick();
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the post title, a blank line, then the post's link.
        assertEquals("ده نکته برای پیشگیری از آنفلوآنزا\n\nhttp://site.example/content/post/1", send.getStringExtra(Intent.EXTRA_TEXT));
        // Tapping a related item pushes its screen; shown then waits for text from that screen's
        // body.
        Screens.tap(Screens.active(main).getView(), "واکسن آنفلوآنزا");
        assertTrue(shown("اوایل پاییز").startsWith("واکسن آنفلوآنزا"));
    }

    @Test
    public void aDiseaseShowsItsRowsAndOpensItsRelations() {
        String s = open("آنفلوآنزا", "آنفلوآنزا", "ویروس آنفلوآنزا");
        assertTrue(s, s.startsWith("آنفلوآنزا|"));
        // This row reads value first, then its label.
        assertTrue(s, s.contains("|ویروس آنفلوآنزا|عامل|"));
        assertTrue(s, s.contains("|پیشگیری|واکسن سالانه آنفلوآنزا و شستن مرتب دست‌ها.|"));
        Screens.tap(Screens.active(main).getView(), "عفونی");
        // The category screen's title joins its Persian and English names with a space.
        assertTrue(shown("Infectious diseases").startsWith("عفونی Infectious diseases|"));
    }

    @Test
    public void aDiseaseShownAgainReplacesItsRowsAndShowsItsCover() {
        // Built without a fragment, so setDisease is checked on its own.
        DiseaseView view = new DiseaseView(main);
        Disease disease = new Disease();
        disease.detailItems.add(new Disease.Entry<>("عامل", "ویروس آنفلوآنزا"));
        view.setDisease(disease);
        disease.media = new Media();
        disease.media.cover = "disease.png";
        // A second call with the same disease, now with a cover; its one row must not appear
        // twice.
        view.setDisease(disease);
        // Counts occurrences by splitting: with limit -1 trailing empty parts are kept, so one
        // occurrence gives two parts and a count of 1.
        assertEquals(1, Screens.texts(view).split("ویروس آنفلوآنزا", -1).length - 1);
        assertEquals(View.VISIBLE, Screens.find(view, v -> v instanceof CoverView).getVisibility());
    }

    @Test
    public void anAlertShownAgainWhileSlidingOutStays() {
        // The activity's content frame, so the alert lies over the whole screen.
        ViewGroup root = main.findViewById(android.R.id.content);
        PopupAlert alert = PopupAlert.makeAlert(main, "خطای شبکه");
        alert.show(root);
        // A second of looper time lets the show animation end.
        Host.idle(1000);
        alert.dismiss();
        // Only 100 ms after dismiss, so the alert is still sliding out when it is shown again.
        Host.idle(100);
        alert.show(root);
        Host.idle(1000);
        // The text must still be shown after the slide-out's time has passed.
        assertTrue(Screens.texts(root).contains("خطای شبکه|"));
    }

    @Test
    public void aDrugShowsItsRowsAndOpensItsRelations() {
        String s = open("استامینوفن", "استامینوفن", "هشدار");
        // A drug's title carries its English name after the Persian one.
        assertTrue(s, s.startsWith("استامینوفن Acetaminophen|"));
        assertTrue(s, s.contains("|ضددرد و تب‌بر|گروه دارویی|"));
        Screens.tap(Screens.active(main).getView(), "میگرن");
        assertTrue(shown("سردرد یک‌طرفه").startsWith("میگرن|"));
    }

    @Test
    public void aServiceShowsItsRowsAndOpensItsRelations() {
        String s = open("آزمایش خون", "آزمایش خون کامل (CBC)", "آمادگی");
        // A service lists this row as label then value.
        assertTrue(s, s.contains("|مدت انجام|کمتر از یک ساعت|"));
        Screens.tap(Screens.active(main).getView(), "مننژیت");
        assertTrue(shown("سفتی گردن").startsWith("مننژیت|"));
    }

    @Test
    public void aSpecialtyShowsItsRowsAndOpensItsRelations() {
        String s = open("داخلی", "داخلی", "نام انگلیسی");
        assertTrue(s, s.contains("|داخلی|نام فارسی|Internal medicine|نام انگلیسی|توضیحات|"));
        Screens.tap(Screens.active(main).getView(), "دکتر علی رضایی");
        // Waits for a number shown on the doctor's screen.
        assertTrue(shown("234567").startsWith("دکتر علی رضایی|"));
    }

    @Test
    public void aServiceCentreDialsAndOpensItsServicesAndDoctors() {
        String s = open("شفا", "بیمارستان شفا", "پزشکان");
        assertTrue(s, s.contains("|آدرس|تهران، خیابان انقلاب، نبش خیابان فلسطین|پلاک|120|"));
        // Tapping the phone number opens the dialer with a tel: URI.
        Screens.tap(Screens.active(main).getView(), "02166400000");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02166400000", dial.getDataString());
        // Kept so the centre's view can be tapped again after the pushed screen is removed.
        Fragment centre = Screens.active(main);
        Screens.tap(centre.getView(), "نوار قلب (ECG)");
        assertTrue(shown("۵ دقیقه").startsWith("نوار قلب (ECG)"));
        // Pops the service screen, so the centre is on top for the next tap.
        Screens.active(main).removeSelf();
        Screens.tap(centre.getView(), "دکتر سارا کریمی");
        assertTrue(shown("345678").startsWith("دکتر سارا کریمی|"));
    }

    @Test
    public void aServiceProviderDialsAndOpensItsCentre() {
        String s = open("رازی", "داروخانه دکتر رازی", "مرکز خدماتی");
        assertTrue(s, s.contains("|پلاک|122|شماره تلفن|02166410000|"));
        Screens.tap(Screens.active(main).getView(), "02166410000");
        assertEquals("tel:02166410000", started().getDataString());
        Screens.tap(Screens.active(main).getView(), "بیمارستان شفا");
        assertTrue(shown("1416753955").startsWith("بیمارستان شفا|"));
    }

    @Test
    public void aSpecialistDialsAndOpensItsCentre() {
        String s = open("مریم احمدی", "دکتر مریم احمدی", "مرکز خدماتی");
        assertTrue(s, s.contains("|کد نظام پزشکی|123456|"));
        Screens.tap(Screens.active(main).getView(), "02166400000");
        assertEquals("tel:02166400000", started().getDataString());
        Screens.tap(Screens.active(main).getView(), "بیمارستان شفا");
        assertTrue(shown("1416753955").startsWith("بیمارستان شفا|"));
    }

    @Test
    public void aUserLinkShowsThatUsersName() {
        // Routes a link with no view tapped.
        ViewModel.getGlobalOnClickListener().onClick(null, "http://site.example/content/user/1001");
        Host.idle(100);
        // A known user's link opens the profile screen.
        assertTrue(Screens.active(main) instanceof UserProfileViewFragment);
        assertTrue(Screens.texts(Screens.active(main).getView()).contains("سارا محمدی"));
        // a user the app does not know goes out as a link, as other links it cannot open
        ViewModel.getGlobalOnClickListener().onClick(null, "http://site.example/content/user/999");
        assertEquals("http://site.example/content/user/999", started().getDataString());
        // clearing the registry drops the user too, though its user name is unset
        User.removeAll();
        assertNull(User.getByUserId(1001));
    }

    @Test
    public void aMissingItemShowsThePlaceholder() {
        // Id 99 has no centre, so the screen falls back to its placeholder.
        ViewModel.getGlobalOnClickListener().onClick(null, "http://site.example/content/service-center/99");
        View ph = Screens.active(main).getView().findViewById(R.id.ph);
        // The placeholder becomes visible only after the load ends, so the test waits for it.
        Host.runUntil(() -> ph.getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(ph).contains("موردی یافت نشد"));
    }
}
