package ir.tortezo.app.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowChoreographer;

import java.util.function.Predicate;

import ir.tortezo.app.Host;
import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.tortezo.MainActivity;

/** Steps shared by the content tests: a registered session, and what a user sees and taps. */
public final class Screens {

    private Screens() {
    }

    /**
     * A new process with a registered session (Host.registered). The Choreographer is paused so
     * that frames follow the looper clock: unpaused, a spinner that keeps turning in a hidden
     * cover keeps Host.idle from returning.
     */
    public static void registered() {
        Host.newProcess();
        ShadowChoreographer.setPaused(true);
        Host.server("start");
        Host.registered();
    }

    public static Fragment active(MainActivity main) {
        return main.getCustomFragmentManager().getActiveStack().getActiveFragment();
    }

    /** The shown texts under v, each followed by "|". */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first view under v (v included) that matches, or null. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the shown text that takes taps, else the view around the shown text that does. */
    public static void tap(View root, String text) {
        Predicate<View> shown = t -> t instanceof TextView && t.isShown() && text.equals(((TextView) t).getText().toString());
        View v = find(root, t -> shown.test(t) && t.hasOnClickListeners());
        if (v == null) v = find(root, shown);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Host.idle(100);
    }

    /** Types the text into the search bar of the active screen and presses the keyboard's search key. */
    public static void search(MainActivity main, String text) {
        EditText input = (EditText) find(main.findViewById(R.id.actionbar_holder), v -> v instanceof EditText);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the screen's texts contain the given text, and returns them. */
    public static String await(View root, String text) {
        Host.runUntil(() -> texts(root).contains(text));
        return texts(root);
    }
}
