/*
 * Robolectric tests of the tools tab and the diagnosis chat, lab-test and drug-interaction screens
 * it opens, some reached by tapping list rows and some by delivering VIEW links to the running
 * MainActivity. Each test gets a fresh activity controller from the setup method. Tests drive the
 * UI by clicking views, then poll with Host.runUntil until the wanted text, row or fragment
 * appears, and read the result through top(), which asks the custom fragment manager for the
 * active stack's top fragment. The shown, find, row, count and press helpers let every test wait
 * for asynchronous replies instead of sleeping a fixed time.
 */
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.LabTest;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.KeySetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The tools tab (tab 0) and the screens it and the /ddx, /test and /ddi links open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

    /**
     * Rebuilt for every test in registeredMain; every helper that reads fragments or delivers
     * links goes through this controller.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void registeredMain() {
        // Runs before Host.main, so MainActivity is created only after whatever state
        // Screens.registered sets up.
        Screens.registered();
        main = Host.main(null);
        // the search drop-down shows only in a focused window
        main.windowFocusChanged(true);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top() {
        // The cast is unchecked, so a wrong type only fails at the caller's assignment, e.g.
        // LabTestFragment lab = top() throws ClassCastException; in an instanceof check T is
        // inferred as Fragment and nothing is cast.
        return (T) main.get().getCustomFragmentManager().getActiveStack().getActiveFragment();
    }

    private void link(String url) {
        // The link goes to the already running activity as a new intent, not a fresh launch, and
        // the idle lets the screen it opens become the top fragment before the caller reads top().
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        Host.idle(100);
    }

    /** The first shown text view under root whose text holds s, once there is one. */
    private static TextView shown(View root, String s) {
        // A one-slot array because the lambda may only capture effectively final locals; the
        // lambda stores each find result here.
        TextView[] found = new TextView[1];
        // Keeps searching until a match exists, so the caller gets the view from the last,
        // successful search.
        Host.runUntil(() -> (found[0] = find(root, s)) != null);
        return found[0];
    }

    private static TextView find(View v, String s) {
        // A TextView (EditText included) matches only if isShown is true, which needs it and all
        // its ancestors visible, and its text contains s; the search is depth-first in child
        // order, so the first such view wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(s)) return (TextView) v;
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
        // the method falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void aKeySetFromALayoutKeepsItsIdAndPadding() {
        // The padding is given in px, so no density scaling applies and the view must report
        // exactly 7.
        KeySetView keys = new KeySetView(main.get(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@id/keypad").addAttribute(android.R.attr.paddingLeft, "7px").build());
        assertEquals(R.id.keypad, keys.getId());
        assertEquals(7, keys.getPaddingLeft());
    }

    private static int count(RecyclerView list) {
        // A list whose adapter is not set yet counts as empty, so polling callers can start before
        // the screen binds its data.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition is null until that position is laid out, so the wait
        // covers both the data arriving and the row being bound.
        Host.runUntil(() -> count(list) > i && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void press(Dialog dialog, int button) {
        // The button id is looked up inside the dialog's own views; the idle then lets the click's
        // effects run before the next step.
        dialog.findViewById(button).performClick();
        Host.idle(100);
    }

    // ---- 1. tools list

    @Test
    public void toolsListOpensDiagnosisAndLabTests() {
        // Tab 0's root fragment right after start-up.
        assertTrue(top() instanceof ToolsFragment);
        RecyclerView tools = top().getView().findViewById(R.id.list);
        row(tools, 0).performClick();
        assertTrue(top() instanceof DigitalDiagnosisFragment);
        // Popping the diagnosis screen brings the tools fragment back, and the same tools list
        // view captured above is clicked again.
        top().removeSelf();
        row(tools, 1).performClick();
        assertTrue(top() instanceof ListTestFragment);
    }

    // ---- 2. diagnosis chat

    private DigitalDiagnosisFragment openDiagnosis() {
        // Assumes the tools list is the top fragment; row 0 is the diagnosis entry.
        row(top().getView().findViewById(R.id.list), 0).performClick();
        return top();
    }

    private static View keypad(Fragment f) {
        return f.getView().findViewById(R.id.keypad);
    }

    private static void answer(Fragment f, String... keys) {
        // Each key waits until the keypad shows a view with that text, so consecutive keys wait
        // for the keypad to be rebuilt after the previous answer.
        for (String key : keys) shown(keypad(f), key).performClick();
    }

    @Test
    public void diagnosisChatAnswersToScoredDiseases() {
        DigitalDiagnosisFragment ddx = openDiagnosis();
        RecyclerView list = ddx.getView().findViewById(R.id.list);
        answer(ddx, "تب", "ارسال");
        EditText input = keypad(ddx).findViewById(R.id.input);
        // The number input is only shown for a numeric question; typing before it appears would
        // set text on a hidden field.
        Host.runUntil(input::isShown);
        input.setText("39.5");
        keypad(ddx).findViewById(R.id.btn_ready).performClick();
        answer(ddx, "سفتی گردن", "بثورات پوستی", "ارسال (2)", "کمتر از ۳ روز", "ارسال");
        TextView card = shown(list, "مننژیت");
        assertTrue(card.getText().toString().startsWith("۷۲.۷%"));
        // The card's parent row holds the text first and the bar second; the card text reads 72.7%
        // while the bar is asserted at 72, the percentage cut to an int.
        assertEquals(72, ((SeekBar) ((LinearLayout) card.getParent()).getChildAt(1)).getProgress());
        // greeting, 4 questions, 4 answers, the closing message, 3 diseases
        assertEquals(13, count(list));
        card.performClick();
        assertTrue(top() instanceof DiseaseViewFragment);
        // getPos is the active stack's tab index (MainShellTest checks it against the clicked
        // tab), so the disease screen opens in tab 2's stack, not in the tools tab.
        assertEquals(2, main.get().getCustomFragmentManager().getActiveStack().getPos());
    }

    @Test
    public void diagnosisResumesAndRefreshRestarts() {
        DigitalDiagnosisFragment ddx = openDiagnosis();
        answer(ddx, "سردرد", "ارسال");
        shown(keypad(ddx), "بله");
        // Leaving mid-chat after one answer; reopening must show the stored history rather than a
        // new chat.
        ddx.removeSelf();
        ddx = openDiagnosis();
        RecyclerView list = ddx.getView().findViewById(R.id.list);
        shown(keypad(ddx), "بله");
        // greeting, question, answer, question: from the history, once
        assertEquals(4, count(list));
        ((SimpleActionBar) ddx.getActionBar()).getMenuView().getChildAt(0).performClick();
        // The refresh item asks for confirmation; the positive button confirms the restart.
        press(ShadowDialog.getLatestDialog(), R.id.dialog_base_btn_pos);
        shown(keypad(ddx), "تب");
        // After the restart only the fresh opening messages remain, down from the 4 shown by the
        // resumed chat.
        assertEquals(2, count(list));
    }

    @Test
    public void ddxLinkStartsFromItsEntryPointUntilCancelled() {
        link("http://site.example/ddx?start=fever");
        DigitalDiagnosisFragment ddx = top();
        // The entry point text appears only because the link carried a start parameter.
        TextView entry = shown(ddx.getView(), "شروع با علامت تب");
        EditText input = keypad(ddx).findViewById(R.id.input);
        Host.runUntil(input::isShown);
        // Non-numeric text for a numeric question, so the reply carries an error message instead
        // of the next question.
        input.setText("گرم");
        keypad(ddx).findViewById(R.id.btn_ready).performClick();
        // the server's error message comes as a bubble and the question stays
        shown(ddx.getView().findViewById(R.id.list), "لطفا یک عدد وارد کنید");
        Host.runUntil(input::isShown);
        // Tapping the entry point opens a dialog; negative and then positive are pressed, each on
        // the latest dialog at that moment.
        entry.performClick();
        press(ShadowDialog.getLatestDialog(), R.id.dialog_base_btn_neg);
        press(ShadowDialog.getLatestDialog(), R.id.dialog_base_btn_pos);
        shown(keypad(ddx), "سردرد");
        // Once cancelled, the entry point view is gone and the chat starts with the normal first
        // question.
        assertEquals(View.GONE, ddx.getView().findViewById(R.id.entry_point).getVisibility());
    }

    @Test
    public void answerInAChatTheServerDoesNotHoldStartsANewOne() {
        DigitalDiagnosisFragment ddx = openDiagnosis();
        RecyclerView list = ddx.getView().findViewById(R.id.list);
        shown(keypad(ddx), "تب");
        // Registering the device again between the first question and the answer, so the server no
        // longer holds this chat.
        Host.registerDevice();
        answer(ddx, "تب", "ارسال");
        // error code 3: the answer is dropped and a new chat shows its first question
        Host.runUntil(() -> count(list) == 2 && find(keypad(ddx), "سردرد") != null);
    }

    @Test
    public void anErrorReplyToAnAnswerGivesTheKeypadBack() {
        DigitalDiagnosisFragment ddx = openDiagnosis();
        shown(keypad(ddx), "تب");
        // a session the server does not know: the reply is an error object with code -1
        SessionUtils.get().setToken("unknown");
        // With an error object as the reply, the keypad must come back showing the same first
        // question so the user can answer again.
        answer(ddx, "تب", "ارسال");
        Host.runUntil(() -> keypad(ddx).isShown());
        assertTrue(find(keypad(ddx), "تب") != null);
    }

    // ---- 3. lab tests

    @Test
    public void labTestShowsFieldErrorsThenInterpretedDiseases() {
        // Tools row 1 opens the lab test list, whose row 0 opens the first form.
        row(top().getView().findViewById(R.id.list), 1).performClick();
        row(top().getView().findViewById(R.id.list), 0).performClick();
        LabTestFragment lab = top();
        View analyse = lab.getView().findViewById(R.id.anal_btn);
        LinearLayout fields = lab.getView().findViewById(R.id.fields_holder);
        // The form builds five field rows once its definition arrives; row 0 holds a radio group,
        // rows 1 to 4 a label and an EditText.
        Host.runUntil(() -> fields.getChildCount() == 5);
        assertTrue(((ViewGroup) fields.getChildAt(0)).getChildAt(1) instanceof RadioGroup);
        analyse.performClick();
        // Analysing with empty fields must show the required-value message instead of results.
        shown(fields, "وارد کردن این مقدار الزامی است");
        shown(fields, "مرد").performClick();
        String[] values = {"9", "70", "7", "250"};
        // Child 1 of each row is its input; the four values go to rows 1 to 4 in order.
        for (int i = 0; i < 4; i++) ((EditText) ((ViewGroup) fields.getChildAt(i + 1)).getChildAt(1)).setText(values[i]);
        analyse.performClick();
        TextView card = shown(lab.getView().findViewById(R.id.diseases_holder), "فقر آهن");
        assertTrue(card.getText().toString().startsWith("۱۰۰"));
        // After a successful analysis the button is hidden and the required messages from the
        // failed attempt are cleared.
        assertEquals(View.GONE, analyse.getVisibility());
        assertNull(find(fields, "الزامی"));
        ((View) card.getParent()).performClick();
        assertTrue(top() instanceof DiseaseViewFragment);
    }

    @Test
    public void testLinkOpensThatForm() {
        // The id parameter selects which form opens; the action bar title and the field text
        // asserted below differ.
        link("http://site.example/test?id=2");
        LabTestFragment lab = top();
        shown(lab.getView(), "قند خون ناشتا");
        assertEquals("قند خون", ((SimpleActionBar) lab.getActionBar()).getTitle());
    }

    @Test
    public void aServerCopyWithoutFieldsKeepsTheEnteredValues() throws Exception {
        LabTest form = LabTest.parseJSONObject(new JSONObject("{\"fields\":[{\"type\":\"integer\",\"key\":\"hb\",\"title\":\"Hb\"}]}"));
        form.getField("hb").setValue("9");
        // The update copy has a title but no fields key, so the field list and the value typed
        // into it must survive the merge.
        form.update(LabTest.parseJSONObject(new JSONObject("{\"title\":\"CBC\"}")));
        assertEquals("9", form.getField("hb").getValue());
    }

    // ---- 4. drug interactions

    /** Types a word letter by letter, as far as the suggestions hold title, and picks it from the drop-down. */
    private static void pick(AutoCompleteTextView input, String word, String title) {
        input.requestFocus();
        // Typing all but the last letter lets the suggestions load; the wait checks the first
        // suggestion equals the expected title before the word is completed.
        input.setText(word.substring(0, word.length() - 1));
        Host.runUntil(() -> input.getAdapter() != null && input.getAdapter().getCount() > 0
                && title.equals(input.getAdapter().getItem(0).toString()));
        // Completing the word while focused brings up the drop-down, whose first row is then
        // clicked by position 0.
        input.setText(word);
        Host.runUntil(input::isPopupShowing);
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        Host.runUntil(() -> suggestions.getChildCount() > 0);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }

    @Test
    public void interactionsOfPickedItems() {
        link("http://site.example/ddi");
        InteractionFragment ddi = top();
        AutoCompleteTextView input = ddi.getView().findViewById(R.id.input);
        LinearLayout picked = ddi.getView().findViewById(R.id.itemsHolder);
        // Each pick adds one row to the picked-items holder.
        pick(input, "وارف", "وارفارین");
        pick(input, "ایبو", "ایبوپروفن");
        pick(input, "سولفات آه", "سولفات آهن");
        assertEquals(3, picked.getChildCount());
        // Removing child 0 drops the third word picked, so the newest pick sits at index 0.
        picked.getChildAt(0).findViewById(R.id.remove).performClick();
        assertEquals(2, picked.getChildCount());
        assertNull(find(picked, "سولفات آهن"));
        ddi.getView().findViewById(R.id.findBtn).performClick();
        // Find sends the two remaining items; row 0 is their interaction, with severity text and
        // the second item's name.
        View row = row(ddi.getView().findViewById(R.id.list), 0);
        assertEquals("3", ((TextView) row.findViewById(R.id.severity)).getText().toString());
        assertEquals("ایبوپروفن", ((TextView) row.findViewById(R.id.model_b)).getText().toString());
        row.findViewById(R.id.more).performClick();
        // The more button opens a dialog whose description is searched in its decor view.
        shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "افزایش شدید خطر خونریزی");
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping the first item's name opens its drug screen.
        row.findViewById(R.id.model_a).performClick();
        assertTrue(top() instanceof DrugViewFragment);
    }

    @Test
    public void findWithNothingPickedOnlyToasts() {
        link("http://site.example/ddi");
        InteractionFragment ddi = top();
        ddi.getView().findViewById(R.id.findBtn).performClick();
        // With no picks, find only shows this toast and sends no request, so the result list stays
        // empty.
        assertEquals("add list one item should be selected for checking", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(ddi.getView().findViewById(R.id.list)));
    }
}
