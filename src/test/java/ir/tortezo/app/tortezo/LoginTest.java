/*
 * Robolectric tests of LoginActivity: phone number entry, SMS code confirmation, the resend
 * countdown, cancelling, and Google sign-in by ID token. Each test starts a new process and server
 * and registers the device before opening the login screen, so a token exists. register and
 * confirm carry out the number-then-confirmation-dialog sequence most tests share, reading the
 * code the server sent through Host.server. signIn is static and shared by other tests in this
 * package to get a signed-in MainActivity without the Google intent.
 */
package ir.tortezo.app.tortezo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fragments.ToolsFragment;
import ir.tortezo.app.views.BaseDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login with an SMS code and Google sign-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Typed without its leading 0, as the number field also accepts. */
    private static final String PHONE = "9121234567";
    /**
     * Set in setUp; leavingTheScreenStopsTheCountdown replaces it with an activity whose lifecycle
     * it drives itself.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        Host.newProcess();
        Host.server("start");
        // Login needs a registered device, so this comes before the screen starts.
        Host.registerDevice();
        login = Host.start(LoginActivity.class, null);
    }

    @Test
    public void phoneLoginWithSmsCodeOpensToolsTab() {
        EditText number = login.findViewById(R.id.number_reg_input);
        // A five-digit number is rejected locally with a toast and no request.
        number.setText("12345");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("شماره تلفن معتبر نمیباشد", ShadowToast.getTextOfLatestToast());

        register();
        EditText code = login.findViewById(R.id.activation_input);
        // (code + 1) % 100000 never equals a non-negative code and stays at five digits or fewer,
        // e.g. 54321 gives 54322 and 99999 gives 0.
        code.setText("" + ((Integer) Host.server("lastCode", PHONE) + 1) % 100000);
        confirm(R.id.btn_activate, 0);
        Host.runUntil(() -> "کد فعال‌سازی اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the session waiting for a code rather than resetting it.
        assertTrue(SessionUtils.get().isWaiting());

        code.setText("" + Host.server("lastCode", PHONE));
        confirm(R.id.btn_activate, 0);
        Host.runUntil(() -> SessionUtils.get().isRegistered());
        // The stored number carries the leading 0 that PHONE omits.
        assertEquals("0" + PHONE, SessionUtils.get().getProfile().mobile_number);
        MainActivity main = (MainActivity) Host.follow(login);
        Host.idle(100);
        // After login the main screen starts on tab 0 with the tools screen on top.
        assertEquals(0, main.getCustomFragmentManager().getActiveStack().getPos());
        assertTrue(main.getCustomFragmentManager().getActiveStack().getActiveFragment() instanceof ToolsFragment);
    }

    @Test
    public void resendAsksServerAgainOnlyAfterCountdown() {
        register();
        TextView waiting = login.findViewById(R.id.waiting_status);
        waiting.performClick();
        Host.idle(1000);
        // Tapping during the countdown does nothing, so only the first send is counted.
        assertEquals(1, SessionUtils.get().getSmsAttemptionCount());

        // five minutes pass (the countdown reads the wall clock from the stored send time)
        SessionUtils.get().setRegisteredTime(System.currentTimeMillis() - 300000);
        Host.idle(1000);
        assertEquals("پیامک دریافت نشد؟ ارسال مجدد", waiting.getText().toString());
        waiting.performClick();
        // After the countdown the same tap sends again, raising the count to 2.
        Host.runUntil(() -> SessionUtils.get().getSmsAttemptionCount() == 2);
        assertEquals("کد فعال‌سازی دوباره پیامک شد", ShadowToast.getTextOfLatestToast());
        Host.idle(1000);
        // A new send restarts the countdown label.
        assertTrue(waiting.getText().toString().startsWith("دریافت پیامک تا "));
    }

    @Test
    public void leavingTheScreenStopsTheCountdown() {
        // Built here so the test can pause, stop and destroy the activity itself.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
        register();
        screen.pause().stop().destroy();
        TextView waiting = login.findViewById(R.id.waiting_status);
        SessionUtils.get().setRegisteredTime(System.currentTimeMillis() - 300000);
        Host.idle(1000);
        // Even after the five minutes are moved back, the label keeps its countdown text because
        // the destroyed screen no longer updates it.
        assertTrue(waiting.getText().toString().startsWith("دریافت پیامک تا "));
    }

    @Test
    public void cancelReturnsToNumberPanel() {
        register();
        // Cancel asks for confirmation, and this test answers it with the negative button.
        confirm(R.id.cancel_btn, 1);
        assertEquals(View.GONE, login.findViewById(R.id.activation_input).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_register).getVisibility());
        assertTrue(login.findViewById(R.id.number_reg_input).isEnabled());
        // Cancelling also resets the stored session state to not registered.
        assertTrue(SessionUtils.get().isNotRegistered());
    }

    @Test
    public void googleSignInVerifiesIdTokenAndOpensMain() {
        login.findViewById(R.id.signinBtn).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sign-in button starts the Google sign-in activity; its result is fed back by hand
        // below.
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.getAction());
        // The result carries an ID token for a user on the server; the app verifies it, and the
        // profile name joins the first and last names.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, (String) Host.server("idToken", "ali@mail.example", "Ali", "Ahmadi")));
        Host.runUntil(() -> SessionUtils.get().isRegistered());
        assertEquals("Ali Ahmadi", SessionUtils.get().getProfile().getName());
        assertTrue(Host.follow(login) instanceof MainActivity);
    }

    /** Types a valid number, confirms it, and waits for the code panel. */
    private void register() {
        ((EditText) login.findViewById(R.id.number_reg_input)).setText(PHONE);
        // The register button asks for confirmation; the positive button sends the number.
        confirm(R.id.btn_register, 0);
        Host.runUntil(() -> login.findViewById(R.id.activation_input).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) login.findViewById(R.id.waiting_status)).getText().toString().startsWith("دریافت پیامک تا "));
        // The server must have issued a code for this number by the time the code panel shows.
        assertNotEquals(null, Host.server("lastCode", PHONE));
    }

    /** Taps the view and then the confirmation dialog's button (0 positive, 1 negative). */
    private void confirm(int view, int button) {
        login.findViewById(view).performClick();
        // The dialog opened by the click is the latest one at this point.
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        (button == 0 ? dialog.getPositiveButton() : dialog.getNegativeButton()).performClick();
    }

    /** A registered device signed in as a Google user; returns the MainActivity that opens. */
    static MainActivity signIn(String email, String first, String last) {
        // Registers the device before opening the login screen, as setUp does for this class's own
        // tests.
        Host.registerDevice();
        LoginActivity login = Host.start(LoginActivity.class, null);
        // Calls verifyEmail directly with a server-issued ID token, skipping the Google sign-in
        // activity.
        login.verifyEmail((String) Host.server("idToken", email, first, last));
        Host.runUntil(() -> SessionUtils.get().isRegistered());
        MainActivity main = (MainActivity) Host.follow(login);
        // Lets the main screen settle before callers read its views.
        Host.idle(100);
        return main;
    }
}
