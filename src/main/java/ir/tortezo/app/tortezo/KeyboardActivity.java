/*
 * Base activity that detects the soft keyboard by measuring how much of the root view falls
 * outside the visible window frame on each global layout. The status bar and, on API 23 and later,
 * the stable bottom inset are subtracted, and a positive remainder calls onKeyboardShow while
 * anything else calls onKeyboardDismiss. Subclasses override those two hooks, and the class also
 * hides or shows the keyboard and reports the first measured size.
 */
package ir.tortezo.app.tortezo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardActivity extends BaseActivity {
    /**
     * First nonzero height measured by the layout listener, in pixels; stays 0 until one is found.
     */
    private int keyBoardSize = 0;

    /**
     * Kept so onDestroy can remove the same listener it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener gListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayoutListener();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy while the decor view's observer is still reachable.
        removeLayoutListener();
        super.onDestroy();
    }

    private void removeLayoutListener() {
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(gListener);
    }

    private void addLayoutListener() {
        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                gListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // height hidden below the visible frame, without the status bar
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();

                        // Example: a 1920 px root with a visible frame from 72 to 1000 gives 1920
                        // - 928 = 992 px.
                        int keypadHeight = screenHeight - (r.bottom - r.top);
                        int resourceId = getResources()
                                .getIdentifier("status_bar_height",
                                        "dimen", "android");
                        // getIdentifier returns 0 when the resource is missing, so nothing is
                        // subtracted then; continuing the example, 992 - 72 = 920 px.
                        if (resourceId > 0) {
                            keypadHeight -= getResources()
                                    .getDimensionPixelSize(resourceId);
                        }
                        // The visible frame also leaves out an on-screen navigation bar that the
                        // window is drawn behind; that bar is not keyboard either.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // With the keyboard hidden and a 144 px bar, a frame from 72 to 1776
                            // gives 1920 - 1704 - 72 - 144 = 0, which counts as dismissed.
                            keypadHeight -= rootView.getRootWindowInsets().getStableInsetBottom();
                        }
                        Log.d("diff", keypadHeight + "px");
                        // Only the first nonzero result is kept, whether the keyboard was shown at
                        // that layout or not.
                        if (keyBoardSize == 0)
                            keyBoardSize = keypadHeight;
                        // Runs on every global layout, so the hooks can be called many times with
                        // the same state.
                        if (keypadHeight > 0) {
                            onKeyboardShow();
                        } else {
                            onKeyboardDismiss();
                        }
                    }
                });
    }


    /**
     * Hook for subclasses; runs on the UI thread from the layout listener.
     */
    protected void onKeyboardShow() {

    }

    protected void onKeyboardDismiss() {

    }

    public void dismissKeyboard() {
        View current;
        current = getCurrentFocus();
        // Nothing is hidden when no view has focus, since a window token is needed.
        if (current != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(current.getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        // Focus is taken first because the input method shows for the focused view; SHOW_IMPLICIT
        // is only a request that the system may ignore.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns 0 until a nonzero height has been measured.
     */
    public int getKeyboardSize() {
        return keyBoardSize;
    }
}
