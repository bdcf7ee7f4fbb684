/*
 * Shows the signed-in user's name, mobile number and email as disabled rows under an action bar,
 * and offers logout through the action bar menu. Creating the view reads the session profile and
 * registers a session listener, and destroying the fragment unregisters that listener. Logout asks
 * for confirmation, then sends a POST with the session token. A positive reply clears the session
 * profile, broadcasts the change, stops reconnecting and removes this fragment. A single lazily
 * created progress dialog is shared by the logout request and by ProfileFetchListener.
 */
package ir.tortezo.app.tortezo;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import ir.tortezo.app.R;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.Profile;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.IranSansTextView;
import ir.tortezo.app.views.LabeledInput;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

//this is the page for showing your profile information.
// profile is read from the session (SessionUtils.get().getProfile()).
public class ProfileViewFragment extends Fragment {
    /**
     * Created once and kept, so that removeSessionListener can unregister the same instance that
     * was registered.
     */
    private SessionUtils.SessionChangedListener sesListener;
    private LinearLayout container;
    /**
     * Lazily created by showProgressDialog and reused, so repeated requests never stack several
     * dialogs.
     */
    private ProgressDialog progressDil;
    /**
     * Stays null until loadProfile runs, and initViews falls back to empty text while it is null.
     */
    private Profile profile = null;
    /**
     * These rows are display-only. initViews assigns only the name, number and email rows.
     */
    private LabeledInput nameInput, numberInput, cityInput, stateInput, insureNameInput, insureCodeInput, emailInput;

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(getActivity());
        // Must run before initViews, because the input rows take their text from the profile field
        // at the moment they are built.
        loadProfile();
        root.addView(initViews());
        addSessionListener();
        return root;
    }

    @Override
    protected void onDestroy() {
        // Unregisters while getActivity() can still supply the application context that the
        // session lookup needs.
        removeSessionListener();
        super.onDestroy();
    }

    /**
     * Only replaces the profile field. Rows already built by initViews keep their old text until
     * the views are built again.
     */
    public void loadProfile() {
        profile = SessionUtils.get().getProfile();
        if (profile == null) {
        }
    }

    /**
     * Shows only a short fixed toast. The View argument is not read, and nothing is sent.
     */
    public void update(View v) {
        Toast t = Toast.makeText(getActivity(), "first name cannot be blank", Toast.LENGTH_SHORT);
        t.show();
    }

    public void logout(View v) {
        final BaseDialog dlg = new BaseDialog(getActivity());
        dlg.setTitle("خروج از سیستم");
        dlg.setMessage("آیا مایل به خروج از سیستم هستید؟");
        dlg.setNegativeButtonTitle("بله");
        dlg.setPositiveButtonTitle("خیر");
        dlg.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                dialog.dismiss();
                // A button index of 0 just closes the dialog. Any other index sends the logout
                // request.
                if (which == 0) {
                    return;
                }
                // The request goes to the URL from Config.logout(). The trailing get() call starts
                // it, and the callbacks below report its progress.
                new Getter(Config.logout(), new HttpBinaryListener() {
                    @Override
                    public void onSetHeader(HttpURLConnection connection) throws Exception {
                        connection.setRequestMethod("POST");
                        SessionUtils.get(getActivity().getApplicationContext()).addToken(connection);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                    }

                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    // Hides the dialog, then writes the error body to the debug log one line at a
                    // time. A null stream skips the logging.
                    @Override
                    public void onError(int status_code, InputStream in) {
                        hideProgressDialog();
                        if (in != null) {
                            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                            try {
                                String line = "";
                                while ((line = bf.readLine()) != null) {
                                    Log.d("line", "" + line);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete(BinaryBase map) {
                        hideProgressDialog();
                        try {
                            BinaryMap m = map.map();
                            // When the session layer reports an error for this reply, it handles
                            // the error itself, and nothing below runs.
                            if (SessionUtils.get().sendSessionError(m)) {
                                return;
                            }
                            boolean ok = false;
                            if (m.has((byte) 5)) {
                                // Key 5 holds a Byte flag. For example, 1 gives true, while 0 or a
                                // missing key leaves logout unconfirmed.
                                ok = (Byte) m.get((byte) 5) > 0;
                            }
                            if (m.has((byte) 61)) {
                                m.getString((byte) 61);
                            }

                            // The session is cleared before sendSessionChanged, so listeners see a
                            // null profile. When the reply is not ok, nothing is shown to the
                            // user.
                            if (ok) {
                                SessionUtils.get(getActivity().getApplicationContext()).setNotRegistered();
                                SessionUtils.get().setProfile(null);
                                SessionUtils.get().sendSessionChanged();
                                // Tells the rest of the app to stop reconnecting now that there is
                                // no signed-in session.
                                NotificationCenter.getInstance().postNotification(NotificationCenter.STOP_RECONNECT, null);
                                removeSelf();
                                new Thread() {
                                    @Override
                                    public void run() {
                                    }
                                }.start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).get();
            }
        });
        dlg.show();
    }

    /**
     * The message is set only when the dialog is first created, so the profile fetch also shows
     * the logout text. Because the dialog cannot be cancelled, it stays up until
     * hideProgressDialog is called.
     */
    public void showProgressDialog() {
        if (progressDil == null) {
            progressDil = new ProgressDialog(getActivity());
            progressDil.setCancelable(false);
            progressDil.setMessage("logging out...");
        }
        progressDil.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void hideProgressDialog() {
        if (progressDil == null) return;
        progressDil.dismiss();
    }

    public void addSessionListener() {
        if (sesListener == null) {
            sesListener = new SessionUtils.SessionChangedListener() {
                @Override
                public void onSessionChanged() {
                }

                @Override
                public void onSessionError(int errorCode) {
                    // ERROR_LOGIN_REQUIRED leaves the page open; every other session error closes
                    // it.
                    if (errorCode != SessionUtils.ERROR_LOGIN_REQUIRED) {
                        removeSelf();
                    }
                }
            };
        }
        SessionUtils.get(getActivity().getApplicationContext()).addSessionChangedListener(sesListener);
    }

    public void removeSessionListener() {
        // Returns early if addSessionListener never ran.
        if (sesListener == null) return;
        SessionUtils.get(getActivity().getApplicationContext()).removeSessionChangedListener(sesListener);
    }

    /**
     * Builds the whole page and returns its root. The scroll view holding the image, title and
     * rows sits under a top-aligned action bar. Because this method also assigns the container and
     * input fields, it must run before anything reads them.
     */
    public View initViews() {
        SimpleActionBar actionBar = new SimpleActionBar(getActivity(), true);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.gravity = Gravity.TOP;
        actionBar.setLayoutParams(barParams);
        actionBar.setIconResource(R.mipmap.back);
        // The menu has items with ids 1 and 2, and the click handler below acts only on id 2.
        actionBar.addMenuItem(new MenuItem(R.mipmap._3dots)
                .add(new MenuItem("تنظیم عکس", 1))
                .add(new MenuItem("خروج از برنامه", 2)));
        actionBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int id) {
                if (item != null && id == 2) {
                    // Passes null because logout does not read its View argument.
                    logout(null);
                }
            }
        });
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The top padding is the notification bar's height, so the content starts below the status
        // bar.
        layout.setPadding(0, Utils.getNotificationSize(), 0, 0);
        ScrollView sc = new ScrollView(getActivity());
        sc.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        sc.addView(container);
        layout.addView(sc);
        // Added after the scroll view, so the FrameLayout draws the action bar on top of the
        // scrolling content.
        layout.addView(actionBar);
        ImageView uImage = new ImageView(getActivity());
        uImage.setAdjustViewBounds(true);
        uImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iparams.bottomMargin = (int) Utils.dp(40);
        uImage.setLayoutParams(iparams);
        uImage.setImageResource(R.mipmap.library_intro);
        container.addView(uImage);
        container.addView(newTitle("اطلاعات فردی"));
        nameInput = new LabeledInput(getActivity());
        // When there is no profile, the rows show empty text instead of failing on null.
        nameInput.setInputText(profile != null ? profile.first_name : "");
        nameInput.setLabelText("نام و نام خانوادگی");
        // Disabled, so the page shows the values without letting the user edit them.
        nameInput.setEnabled(false);
        container.addView(nameInput);
        container.addView(newHr());
        numberInput = new LabeledInput(getActivity());
        numberInput.setInputText(profile != null ? profile.mobile_number : "");
        numberInput.setLabelText("شماره موبایل");
        numberInput.setEnabled(false);
        container.addView(numberInput);
        container.addView(newHr());
        emailInput = new LabeledInput(getActivity());
        emailInput.setInputText(profile != null ? profile.email : "");
        emailInput.setLabelText("ایمیل");
        emailInput.setEnabled(false);
        container.addView(emailInput);
        return layout;
    }

    /**
     * Builds a bold 13dp section heading with 25dp of space above and below it and 32dp of padding
     * on the right.
     */
    public TextView newTitle(String t) {
        TextView name = new IranSansTextView(getActivity());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        name.setTypeface(null, Typeface.BOLD);
        name.setTextColor(Color.parseColor("#FF2E0099"));
        LinearLayout.LayoutParams nparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nparams.bottomMargin = (int) Utils.dp(25);
        nparams.topMargin = (int) Utils.dp(25);
        name.setLayoutParams(nparams);
        name.setPadding(0, 0, (int) Utils.dp(32), 0);
        name.setText(t);
        return name;
    }

    /**
     * Builds a 0.5dp divider line. Its margins are uneven, 32dp on the left and 68dp on the right,
     * and it has 12dp of space above and below.
     */
    public View newHr() {
        View hr = new View(getActivity());
        hr.setBackgroundColor(Color.parseColor("#801F4397"));
        LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dp(0.50f));
        hparams.rightMargin = (int) Utils.dp(68);
        hparams.leftMargin = (int) Utils.dp(32);
        hparams.topMargin = hparams.bottomMargin = (int) Utils.dp(12);
        hr.setLayoutParams(hparams);
        return hr;
    }
}
