package ir.tortezo.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasatro.fucktor.verc.VersionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.tortezo.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools tab (tab 0) and the screens it and the /ddx, /test and /ddi links open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private ActivityController<MainActivity> main;

    /** A device registered through the app's own calls, then MainActivity on its tabs. */
    @Before
    public void registeredMain() {
        Host.newProcess();
        Host.server("start");
        register();
        VersionController.getInstance(RuntimeEnvironment.getApplication()).replaceVersions();
        SessionUtils.get().setRegistered();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Host.idle(100);
    }

    /** Registers the device anew (reg-device), as SplashActivity does: the server knows it by a new token. */
    private static void register() {
        String old = SessionUtils.get().getToken();
        Host.start(SplashActivity.class, new Intent()).generateToken();
        Host.runUntil(() -> SessionUtils.get().getToken() != null && !SessionUtils.get().getToken().equals(old));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top() {
        return (T) main.get().getCustomFragmentManager().getActiveStack().getActiveFragment();
    }

    private void link(String url) {
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        Host.idle(100);
    }

    /** The first shown text view under root whose text holds s, once there is one. */
    private static TextView shown(View root, String s) {
        TextView[] found = new TextView[1];
        Host.runUntil(() -> (found[0] = find(root, s)) != null);
        return found[0];
    }

    private static TextView find(View v, String s) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(s)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int i) {
        Host.runUntil(() -> count(list) > i && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Host.idle(100);
    }

    // ---- 1. tools list

    @Test
    public void toolsListOpensDiagnosisAndLabTests() {
        assertTrue(top() instanceof ToolsFragment);
        RecyclerView tools = top().getView().findViewById(R.id.list);
        row(tools, 0).performClick();
        assertTrue(top() instanceof DigitalDiagnosisFragment);
        top().removeSelf();
        row(tools, 1).performClick();
        assertTrue(top() instanceof ListTestFragment);
    }

    // ---- 2. diagnosis chat

    private DigitalDiagnosisFragment openDiagnosis() {
        row(top().getView().findViewById(R.id.list), 0).performClick();
        return top();
    }

    private static View keypad(Fragment f) {
        return f.getView().findViewById(R.id.keypad);
    }

    private static void answer(Fragment f, String... keys) {
        for (String key : keys) shown(keypad(f), key).performClick();
    }

    @Test
    public void diagnosisChatAnswersToScoredDiseases() {
        DigitalDiagnosisFragment ddx = openDiagnosis();
        RecyclerView list = ddx.getView().findViewById(R.id.list);
        answer(ddx, "تب", "ارسال");
        EditText input = keypad(ddx).findViewById(R.id.input);
        Host.runUntil(input::isShown);
        input.setText("39.5");
        keypad(ddx).findViewById(R.id.btn_ready).performClick();
        answer(ddx, "سفتی گردن", "بثورات پوستی", "ارسال (2)", "کمتر از ۳ روز", "ارسال");
        TextView card = shown(list, "مننژیت");
        assertTrue(card.getText().toString().startsWith("۷۲.۷%"));
        assertEquals(72, ((SeekBar) ((LinearLayout) card.getParent()).getChildAt(1)).getProgress());
        // greeting, 4 questions, 4 answers, the closing message, 3 diseases
        assertEquals(13, count(list));
        card.performClick();
        assertTrue(top() instanceof DiseaseViewFragment);
        assertEquals(2, main.get().getCustomFragmentManager().getActiveStack().getPos());
    }
}
