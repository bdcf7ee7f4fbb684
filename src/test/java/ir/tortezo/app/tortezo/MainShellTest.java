/*
 * Robolectric tests of the signed-in main screen: the bottom tabs and their stacks, the drawer
 * items, the app version check and several small views. Each test signs in through
 * LoginTest.signIn on a fresh process and server, so the activity starts on tab 0 with a profile
 * stored. active() reads the custom fragment manager's active stack, whose position is the
 * selected tab. nextStarted pops started activity intents in order, so each call checks the intent
 * the preceding click started.
 */
package ir.tortezo.app.tortezo;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.flyco.tablayout.CommonTabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentStack;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.fm.SuckView;
import ir.tortezo.app.fragments.ContentMainFragment;
import ir.tortezo.app.fragments.LabTestFragment;
import ir.tortezo.app.fragments.ListTestFragment;
import ir.tortezo.app.fragments.MapViewFragment;
import ir.tortezo.app.fragments.ProfileViewFragment;
import ir.tortezo.app.fragments.Screens;
import ir.tortezo.app.fragments.ToolsFragment;
import ir.tortezo.app.models.MenuItem;
import ir.tortezo.app.views.AnimatingIcon;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.DrawerMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell of a signed-in user: tabs, drawer and the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * The activity returned by signIn, already signed in.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Host.newProcess();
        Host.server("start");
        main = LoginTest.signIn("nima@mail.example", "Nima", "Rad");
    }

    @Test
    public void tabsShowRootScreensAndReselectPopsToRoot() {
        CommonTabLayout tabs = main.findViewById(R.id.tl);
        Class<?>[] roots = {ToolsFragment.class, MapViewFragment.class, ContentMainFragment.class, ProfileViewFragment.class};
        // Walking the tabs from last to first ends on tab 0, whose tools list the rest of the test
        // uses.
        for (int i = roots.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            Host.idle(100);
            // The active stack's position matches the tab just clicked.
            assertEquals(i, active().getPos());
            assertTrue(roots[i].isInstance(active().getActiveFragment()));
            assertTrue(active().getActiveFragment().getView().isShown());
        }
        RecyclerView tools = active().getActiveFragment().getView().findViewById(R.id.list);
        // Child 1 is the second laid-out row, the lab tests entry.
        tools.getChildAt(1).performClick();
        Host.idle(100);
        assertTrue(active().getActiveFragment() instanceof ListTestFragment);
        RecyclerView tests = active().getActiveFragment().getView().findViewById(R.id.list);
        Host.runUntil(() -> tests.getChildCount() > 0);
        Screens.tap(tests, "قند خون");
        assertTrue(active().getActiveFragment() instanceof LabTestFragment);
        // Selecting tab 0 again pops back to its root and restores the root's title.
        tabs.getChildAt(0).performClick();
        Host.idle(100);
        assertTrue(active().getActiveFragment() instanceof ToolsFragment);
        ViewGroup bar = main.findViewById(R.id.actionbar_holder);
        assertEquals("ابزارها", ((SimpleActionBar) bar.getChildAt(0)).getTitle());
    }

    @Test
    public void aScreenOpenedInAHiddenTabWaitsForThatTab() {
        Fragment f = new Fragment() {
            @Override
            protected View onCreateView(Bundle saveInstanceState, LayoutInflater inflater, ViewGroup container) {
                return new FrameLayout(main);
            }
        };
        // Added to the stack of tab 2 while tab 0 is active.
        main.getCustomFragmentManager().add(2, f);
        // The fragment stays inactive and the active tab does not change until its own stack is
        // switched to.
        assertFalse(f.isActive());
        assertEquals(0, active().getPos());
        main.getCustomFragmentManager().switchStack(2);
        assertTrue(f.isActive());
    }

    @Test
    public void rotationHandledByTheActivityReachesTheFramework() {
        // The framework flag is cleared first, so it can only be true afterwards if the override
        // called through to Activity.onConfigurationChanged.
        ReflectionHelpers.setField(android.app.Activity.class, main, "mCalled", false);
        main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
        assertTrue((Boolean) ReflectionHelpers.getField(main, "mCalled"));
    }

    @Test
    public void aPageAddedBeforeLayoutFillsThePager() {
        SuckView pager = new SuckView(main);
        View page = new View(main);
        // The 10 by 10 size is replaced so each page fills the pager.
        pager.addView(page, 10, 10);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
    }

    @Test
    public void anAnimatingIconGoesBackToItsIdleImage() {
        AnimatingIcon icon = new AnimatingIcon(main);
        icon.setIdleResource(R.mipmap.up_active);
        icon.setAnimatingResources(new int[]{R.mipmap.up, R.mipmap.up2});
        icon.startAnimating();
        Host.idle(1500);
        // idle stops the animation and must restore the idle image, whichever frame was showing.
        icon.idle();
        assertEquals(R.mipmap.up_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerItemsDoWhatTheyName() {
        DrawerMenu drawer = main.findViewById(R.id.menu);
        ListView list = (ListView) drawer.getChildAt(0);
        List<String> titles = new ArrayList<>();
        // Position 0 is skipped; titles are collected from position 1 on, where positions 2, 4, 5,
        // 6 and 7 are the items clicked below.
        for (int i = 1; i < list.getCount(); i++) titles.add(((MenuItem) list.getItemAtPosition(i)).getTitle());
        assertEquals(Arrays.asList("", "حساب کاربری", "", "امتیاز دهی", "ارتباط با ما", "ارسال به دوستان", "شرایط استفاده"), titles);
        Host.idle(100);
        // The header shows the profile's first and last name joined by a space.
        assertEquals("Nima Rad", ((DrawerMenu.ProfileView) ((android.view.ViewGroup) drawer.getHeaderView()).getChildAt(0)).title.getText().toString());

        main.openDrawer();
        Host.idle(1000);
        // The position 2 item switches to tab 3 and closes the drawer.
        list.performItemClick(null, 2, 0);
        Host.idle(1000);
        assertEquals(3, active().getPos());
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));

        list.performItemClick(null, 4, 0);
        assertEquals("market://details?id=ir.tortezo.app", nextStarted().getDataString());
        list.performItemClick(null, 5, 0);
        assertEquals("http://telegram.me/example_channel", nextStarted().getDataString());
        list.performItemClick(null, 6, 0);
        // The share item starts a chooser whose wrapped intent is an ACTION_SEND carrying the
        // download link in its text.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example/download.html"));
        list.performItemClick(null, 7, 0);
        assertEquals("http://app.example/privacy_policy.html", nextStarted().getDataString());
    }

    @Test
    public void drawerHeaderOpensProfileTab() {
        DrawerMenu drawer = main.findViewById(R.id.menu);
        main.openDrawer();
        Host.idle(1000);
        ((android.view.ViewGroup) drawer.getHeaderView()).getChildAt(0).performClick();
        Host.idle(1000);
        assertEquals(3, active().getPos());
        assertTrue(active().getActiveFragment() instanceof ProfileViewFragment);
        // The header switches tabs in the app and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void currentVersionShowsNoUpdateDialog() {
        App.get().checkVersion(main);
        // Waits 1.5 seconds of wall clock so a reply to the check has time to arrive.
        long end = System.currentTimeMillis() + 1500;
        Host.runUntil(() -> System.currentTimeMillis() > end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog counts as no update dialog, since none may have been shown in this
        // process.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void optionalUpdateCanBeDismissed() throws Exception {
        // Status 0 is an optional update, so the dialog offers a negative button and dismissing it
        // leaves the activity running.
        App.get().handleVersionStatus(main, reply(0));
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.getNegativeButton().getVisibility());
        dialog.getNegativeButton().performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdate() throws Exception {
        // Status 2 is a forced update: no negative button, and accepting opens the reply's uri and
        // finishes the activity.
        App.get().handleVersionStatus(main, reply(2));
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getNegativeButton().getVisibility());
        dialog.getPositiveButton().performClick();
        assertEquals("http://site.example/app/tortezo.apk", nextStarted().getDataString());
        assertTrue(main.isFinishing());
    }

    /** The check-version reply as the server words it. */
    private static JSONObject reply(int status) throws Exception {
        // The three keys handleVersionStatus reads: status, message and uri.
        return new JSONObject().put("status", status).put("message", "نسخه جدید برنامه آماده دریافت است.")
                .put("uri", "http://site.example/app/tortezo.apk");
    }

    private FragmentStack active() {
        return main.getCustomFragmentManager().getActiveStack();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started intents in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
