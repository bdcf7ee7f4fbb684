/*
 * Drives the profile tab of a freshly signed-in user under Robolectric. setUp starts a new process
 * and server through Host, signs in with LoginTest.signIn, taps the fourth child of the R.id.tl
 * tab layout and keeps the custom fragment manager's active fragment as profile. Each test then
 * works that fragment's SimpleActionBar: its first popup row makes the name inputs editable, its
 * second opens a logout dialog, and added menu items open nested popups. Host.idle and
 * Host.runUntil let queued work and server replies finish before anything is asserted.
 */
package ir.tortezo.app.tortezo;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drasatro.fucktor.net.Config;
import com.flyco.tablayout.CommonTabLayout;
import com.solnelor.BinaryMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.fragments.Screens;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.LabeledInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab of a signed-in user: shows, renames and logs out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    private MainActivity main;
    private Fragment profile;

    @Before
    public void setUp() {
        Host.newProcess();
        Host.server("start");
        main = LoginTest.signIn("lena@mail.example", "Lena", "Farahani");
        ((CommonTabLayout) main.findViewById(R.id.tl)).getChildAt(3).performClick();
        // Lets the tab click's queued work run before the active fragment is read, so profile is
        // the fragment the click brought up.
        Host.idle(100);
        profile = main.getCustomFragmentManager().getActiveStack().getActiveFragment();
    }

    @Test
    public void editNamesSendsThemAndShowsNewProfile() {
        // The walk is depth-first in child order, so index 0 is the first-name input and index 1
        // the last-name input, as the two asserts below confirm.
        List<LabeledInput> inputs = inputs(profile.getView(), new ArrayList<>());
        assertEquals("Lena", inputs.get(0).getInputText());
        assertEquals("Farahani", inputs.get(1).getInputText());
        // The inputs start read-only; only the edit item enables them.
        assertFalse(inputs.get(0).getEditText().isEnabled());

        menu(0);
        assertTrue(inputs.get(0).getEditText().isEnabled());
        inputs.get(0).getEditText().setText("Leila");
        inputs.get(1).getEditText().setText("Farahi");
        // The save control is reached as the third child of the menu view's parent, so any change
        // in the bar's child order moves the click elsewhere.
        SimpleActionBar editing = (SimpleActionBar) profile.getActionBar();
        ((ViewGroup) editing.getMenuView().getParent()).getChildAt(2).performClick();
        // The session profile holds the full name, first and last joined by a space, and it
        // changes only once the server has answered the save.
        Host.runUntil(() -> "Leila Farahi".equals(SessionUtils.get().getProfile().getName()));
        assertEquals("Leila", inputs.get(0).getInputText());
        assertEquals("Farahi", inputs.get(1).getInputText());
        // A finished save puts the inputs back to read-only.
        assertFalse(inputs.get(0).getEditText().isEnabled());
    }

    @Test
    public void logoutEndsServerSessionAndRoutesToLogin() throws Exception {
        menu(1);
        ((BaseDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        // The dialog's negative button is the one that confirms logout here; the wait ends once
        // the session reports no registered user.
        Host.runUntil(() -> SessionUtils.get().isNotRegistered());
        Host.idle(100);
        // Host.follow returns the activity that main started, which must be the login screen,
        // while main itself finishes.
        assertTrue(Host.follow(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());

        // the server no longer knows a user on this device
        HttpURLConnection con = (HttpURLConnection) new URL(Config.logout()).openConnection();
        con.setRequestMethod("POST");
        // addToken puts the session's current token on this request. The nested status value -3 in
        // the reply is what the test takes to mean that no user is signed in.
        SessionUtils.get().addToken(con);
        BinaryMap reply = BinaryMap.parseBinaryMap(con.getInputStream().readAllBytes());
        assertEquals(-3, ((Number) ((BinaryMap) reply.get((byte) 64)).get((byte) 65)).intValue());
    }

    @Test
    public void theBarAnimatesOnEveryAttachAndDropsItsRemovedListener() {
        SimpleActionBar bar = (SimpleActionBar) profile.getActionBar();
        // needAnimation is asked twice and answers true both times, so it is not a one-shot flag
        // cleared on its first read.
        assertTrue(bar.needAnimation());
        assertTrue(bar.needAnimation());
        // Removing the bar's current listener leaves it with none at all.
        bar.removeOnMenuItemClickListener(bar.getOnMenuItemClickListener());
        assertNull(bar.getOnMenuItemClickListener());
    }

    @Test
    public void aMenuRowWithItsOwnRowsOpensThemBesideThatRow() {
        SimpleActionBar bar = (SimpleActionBar) profile.getActionBar();
        // Builds three levels: an icon item holding a row that holds one more row with id 3. It
        // lands at child 1 of the menu view because child 0 is the existing more button that
        // menu() taps.
        bar.addMenuItem(new MenuItem(R.mipmap.ic_more).add(new MenuItem("بیشتر").add(new MenuItem("درباره", 3))));
        bar.getMenuView().getChildAt(1).performClick();
        Host.idle(100);
        View row = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        int[] rowAt = new int[2];
        // The row's screen position is taken before the click, since the nested popup is placed
        // from it.
        row.getLocationOnScreen(rowAt);
        row.performClick();
        PopupWindow rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rows.isShowing());
        assertTrue(Screens.texts(rows.getContentView()).contains("درباره"));
        // For example, a row at y 300 with top padding 16 must give a popup window y of 308.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) rows.getContentView().getRootView().getLayoutParams();
        // the rows open over the row tapped, not at the window's corner
        assertEquals(rowAt[1] + row.getPaddingTop() / 2, at.y);
    }

    /** Opens the action bar's "more" menu and taps its item at the given row. */
    private void menu(int row) {
        ((SimpleActionBar) profile.getActionBar()).getMenuView().getChildAt(0).performClick();
        // The rows appear in the popup's content view in menu order, so the row index picks the
        // item.
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rows.getChildAt(row).performClick();
        // Lets the tapped item's action, such as enabling the inputs or opening the dialog, run
        // before the caller asserts.
        Host.idle(100);
    }

    /**
     * Collects every LabeledInput under view into found and returns that list. A LabeledInput's
     * own children are not searched, so an input nested inside another is skipped.
     */
    private static List<LabeledInput> inputs(View view, List<LabeledInput> found) {
        if (view instanceof LabeledInput) {
            found.add((LabeledInput) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
