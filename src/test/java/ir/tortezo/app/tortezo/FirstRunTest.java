/*
 * Robolectric tests of the first run: the onboarding pager on SplashActivity, the disclaimer
 * dialog, device registration, InitializerActivity and the hand-off to LoginActivity. Each test
 * starts a new process and server, then follows the activities each screen starts with
 * Host.follow. Dialog state is read through ShadowDialog.getLatestDialog, with disclaimer and
 * titleOf waiting until the expected dialog title is showing. assertPage checks one page's title,
 * dot and background together after letting the fades run.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.CBackgroundFader;
import ir.tortezo.app.views.CTitleFader;
import ir.tortezo.app.views.ViewPagerPagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run: onboarding pager, disclaimer, device registration, initialisation, then login. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() {
        // A new process before the server starts, so each test begins with no stored session or
        // token.
        Host.newProcess();
        Host.server("start");
    }

    @Test
    public void onboardingAgreeRegistersDeviceAndReachesLogin() {
        // Starting MainActivity without a token forwards to SplashActivity.
        Activity splash = Host.follow(Host.start(MainActivity.class, null));
        assertTrue(splash instanceof SplashActivity);
        ViewPager pager = splash.findViewById(R.id.vpager);
        View start = splash.findViewById(R.id.startBtn);
        assertPage(splash, 0, "سلامت هوشمند تریتا", R.drawable.splash_bg_1);
        // The start button stays hidden on the first page.
        assertEquals(View.GONE, start.getVisibility());

        // Page 4 is the last of five; only there does the start button show.
        pager.setCurrentItem(4);
        assertPage(splash, 4, "شروع", R.drawable.splash_bg_5);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        disclaimer().getNegativeButton().performClick();
        // Declining the disclaimer closes it without registering, so the token stays null.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(SessionUtils.get().getToken());

        start.performClick();
        disclaimer().getPositiveButton().performClick();
        // Agreeing registers the device asynchronously; the token appears once the reply is
        // stored.
        Host.runUntil(() -> SessionUtils.get().getToken() != null);
        Activity init = Host.follow(splash);
        assertTrue(init instanceof InitializerActivity);
        // The initializer finishes by itself, and the activity it starts is the login screen.
        Host.runUntil(() -> init.isFinishing());
        assertTrue(Host.follow(init) instanceof LoginActivity);
    }

    @Test
    public void failedRegistrationOffersRetryThatRegisters() {
        Activity splash = Host.start(SplashActivity.class, null);
        // With the manufacturer null, registration ends in the error dialog and no token, as
        // asserted below.
        ShadowBuild.setManufacturer(null);
        splash.findViewById(R.id.startBtn).performClick();
        disclaimer().getPositiveButton().performClick();
        Host.runUntil(() -> "خطا!".equals(titleOf(ShadowDialog.getLatestDialog())));
        assertNull(SessionUtils.get().getToken());

        // Restoring the manufacturer before pressing retry lets the second registration succeed.
        ShadowBuild.setManufacturer("robolectric");
        ((BaseDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        Host.runUntil(() -> SessionUtils.get().getToken() != null);
        assertTrue(Host.follow(splash) instanceof InitializerActivity);
    }

    @Test
    public void pageDotsKeepTheActiveDotAndTheTitleTakesADescription() {
        Activity splash = Host.start(SplashActivity.class, null);
        ViewPagerPagination dots = splash.findViewById(R.id.pagination);
        dots.setActive(2);
        // Activating the already active dot must not toggle it off.
        dots.setActive(2);
        assertTrue(dots.getChildAt(2).isSelected());
        // Resetting the count and activating the same dot again must still leave exactly that dot
        // selected.
        dots.setCount(5);
        dots.setActive(2);
        assertTrue(dots.getChildAt(2).isSelected());
        CTitleFader fader = splash.findViewById(R.id.titleFader);
        fader.setDescriptionGravity(Gravity.RIGHT);
        fader.setDescription("شرح");
        // The description is set through a fade, so its text is read only after it has run.
        Host.idle(1000);
        assertEquals("شرح", fader.description.getText().toString());
    }

    private static BaseDialog disclaimer() {
        // Both the title and isShowing are checked, since a dismissed disclaimer would still be
        // the latest dialog.
        Host.runUntil(() -> "شرایط استفاده".equals(titleOf(ShadowDialog.getLatestDialog()))
                && ShadowDialog.getLatestDialog().isShowing());
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    private static String titleOf(android.app.Dialog dialog) {
        // instanceof is false for null too, so no dialog yet yields null and the callers keep
        // waiting.
        if (!(dialog instanceof BaseDialog)) return null;
        return ((TextView) dialog.findViewById(R.id.dialog_base_title)).getText().toString();
    }

    /** The page's title (once its fade has run), its dot and its background. */
    private static void assertPage(Activity splash, int page, String title, int background) {
        Host.idle(1000);
        assertEquals(title, ((CTitleFader) splash.findViewById(R.id.titleFader)).title.getText().toString());
        ViewPagerPagination dots = splash.findViewById(R.id.pagination);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Exactly one dot is selected, the one for the page.
            assertEquals(i == page, dots.getChildAt(i).isSelected());
        }
        CBackgroundFader fader = splash.findViewById(R.id.bgFader);
        // current names the fader view showing the page, view1 when it is 1 and view2 otherwise.
        View shown = fader.current == 1 ? fader.view1 : fader.view2;
        assertEquals(background, shadowOf(shown.getBackground()).getCreatedFromResId());
    }
}
