/*
 * Shows the signed-in user's profile as read-only labeled fields and lets the user edit the first
 * and last name or log out. onCreateView builds the views from the session's stored profile,
 * registers a session listener, and prepares two action bars that setEditable swaps between view
 * mode and edit mode. Saving and logging out each send a POST through Getter with the session
 * token, show a shared progress dialog while running, and read a binary reply map whose keys
 * decide the outcome. A successful save writes the returned profile back to the session and leaves
 * edit mode; a successful logout clears the session and removes the fragment.
 */
package ir.tortezo.app.fragments;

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
import com.solnelor.BinaryArray;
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
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.IranSansTextView;
import ir.tortezo.app.views.LabeledInput;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Needs an attached activity, since every view, dialog and session lookup goes through
 * getActivity().
 */
public class ProfileViewFragment extends Fragment {

    /**
     * Cached copy of the session's profile; loadProfile refreshes it, and the name fields are
     * filled or reset from it.
     */
    private Profile profile = null;
    /**
     * Root frame returned from onCreateView; initViews clears it and adds the whole layout.
     */
    private ViewGroup v = null;
    private ProgressDialog progressDialog;
    /**
     * Built once by addSessionListener and kept so removeSessionListener can unregister the same
     * instance.
     */
    private SessionUtils.SessionChangedListener sesListener;

    // input handlers
    private LabeledInput firstNameInput,lastNameInput,numberInput,insureNameInput,insureCodeInput,stateInput,cityInput,emailInput;

    /**
     * Vertical column inside the scroll view that holds the avatar, the section title, the inputs
     * and the dividers.
     */
    private LinearLayout container;

    public ProfileViewFragment() {
        super();
    }

    @Override
    protected View onCreateView(Bundle bundle , LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The layout is built in code rather than inflated, and initViews runs before the listener
        // is registered, so the profile is loaded before any session callback can arrive.
        v = new FrameLayout(getActivity());
        initViews(v);
        addSessionListener();


        // Both bars animate on every attach, which shows each time setEditable swaps one for the
        // other.
        actionBar = new SimpleActionBar(getActivity(),true);
        actionBar.animateOnEveryAttach();

        editableActionBar = new SimpleActionBar(getActivity(),true);
        editableActionBar.animateOnEveryAttach();

        actionBar.setIconResource(R.mipmap.ic_menu);
        actionBar.setTitle("پروفایل");
        // The overflow menu's children carry ids 1 (edit) and 2 (logout), and the click listener
        // below matches on those ids.
        actionBar.addMenuItem(new MenuItem(R.mipmap.ic_more).add(new MenuItem("ویرایش",1)).add(new MenuItem("خروج از اکانت",2)));
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).openDrawer();
            }
        });
        actionBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int id) {
                // Clicks that arrive without an item are ignored; the id is only checked when the
                // item is non-null.
                if(item != null) {
                    if(id == 2) {
                        // Passes null because logout does not use its view argument; it only opens
                        // the confirmation dialog.
                        logout(null);
                    } else if(id == 1) {
                        setEditable();
                    }
                }
            }
        });

        // editing mode action bar
        editableActionBar.setIconResource(R.mipmap.ic_done);
        editableActionBar.setTitle("تغییر پروفایل");
        // The single close item has no id, so any click on this bar's menu counts as cancel.
        editableActionBar.addMenuItem(new MenuItem(R.mipmap.ic_close));
        editableActionBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int id) {
                // cancel is handled here
                setEditable(false);
            }
        });
        editableActionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ok button click
                update(null);
            }
        });


        // The screen starts in read-only mode with the normal bar.
        setActionBar(actionBar);
        return v;
    }

    /**
     * One fragment owns both bars, and setActionBar shows exactly one of them at a time.
     */
    private SimpleActionBar actionBar,editableActionBar;

    @Override
    protected void onDeactive() {
        super.onDeactive();
    }

    @Override
    protected void onActive() {
        super.onActive();
    }

    public void setEditable() {
        setEditable(true);
    }

    /**
     * Only the first and last name inputs toggle; the mobile number stays disabled in both modes.
     * Turning editing on opens the keyboard on the first name. Turning it off hides the keyboard
     * for both inputs and rewrites them from profile, which must be non-null, so unsaved edits are
     * lost.
     */
    public void setEditable(boolean flag) {
        if(flag) {
            firstNameInput.setEnabled(true);
            lastNameInput.setEnabled(true);
            Utils.showKeyboard(firstNameInput.getEditText());
            this.setActionBar(editableActionBar);
        } else {
            Utils.hideKeyboard(firstNameInput.getEditText());
            Utils.hideKeyboard(lastNameInput.getEditText());
            firstNameInput.setInputText(profile.first_name);
            lastNameInput.setInputText(profile.last_name);
            firstNameInput.setEnabled(false);
            lastNameInput.setEnabled(false);
            this.setActionBar(actionBar);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so the session stops calling back into this fragment once it is
        // destroyed.
        removeSessionListener();
        super.onDestroy();
    }

    /**
     * Copies the session's current profile into the field; callers read profile right after this
     * call, so a null result reaches them unchanged.
     */
    public void loadProfile() {
        profile = SessionUtils.get().getProfile();
        if(profile == null) {
            return ;
        }

    }

    public void update(View view) {
        final String fName,lName;
        fName = firstNameInput.getInputText();
        lName = lastNameInput.getInputText();

        // Only the first name must be non-empty; an empty last name is sent as it is.
        if(fName.length() < 1) {
            Toast.makeText(getActivity(),"first name cannot be blank",Toast.LENGTH_SHORT).show();
            return ;
        }

        // Both names are final locals, so the request sends the values read at click time, not
        // whatever the inputs hold later.
        Getter getter = new Getter(Config.changeName(),new HttpBinaryListener() {
            @Override
            public byte[] onPostData() {
                BinaryMap map = null;

                try {
                    // Keys are one-byte integers and values are strings flagged nullable and
                    // gzipped; key 25 carries the first name and key 26 the last name.
                    map = new BinaryMap(BinaryMap.newType(BinaryBase.TYPE_INT8),BinaryMap.newType(BinaryBase.TYPE_STRING,BinaryBase.FLAG_NULLABLE | BinaryBase.FLAG_GZIP));
                    map.put((byte) 25,fName);
                    map.put((byte) 26,lName);
                    return map.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when encoding throws, after the stack trace is printed; the request
                // body is then null.
                return null;
            }

            @Override
            public void onSetHeader(HttpURLConnection con) throws Exception {
                // POST with both input and output enabled, so the encoded map can be written and
                // the binary reply read; addToken attaches the session token.
                con.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(con);
                con.setDoInput(true);
                con.setDoOutput(true);
            }


            @Override
            public void onStart() {
                // show progress
                showProgressDialog("درحال بروزرسانی ...");
            }

            @Override
            public void onError(int errorCode, InputStream errorContent) {
                // A failed save only closes the dialog; edit mode and the typed names stay, so the
                // user can try again.
                hideProgressDialog();
            }

            @Override
            public void onComplete(BinaryBase b) {
                hideProgressDialog();
                try {
                    BinaryMap map = b.map();
                    byte code = -1;
                    BinaryArray array = null;
                    String message = "";

                    // A reply that sendSessionError flags as a session error ends handling here,
                    // before any profile or message is read.
                    if(SessionUtils.get().sendSessionError(map)) return ;

                    if(map.has((byte) 5)) code = (Byte) map.get((byte) 5);

                    // Key 61 holds a message that is shown when no profile comes back; without it
                    // the toast text is empty.
                    if(map.has((byte) 61)) message = map.getString((byte) 61);

                    // Key 63 holds the updated profile as a binary array; its presence alone marks
                    // success, whatever the code under key 5 says.
                    if(map.has((byte) 63)) array = (BinaryArray) map.get((byte) 63);


                    if(array != null) {
                        // Order matters: the session is updated and broadcast first, then
                        // loadProfile pulls the new profile into the field, and setEditable(false)
                        // refills both inputs from it and restores the normal bar.
                        SessionUtils.get().setProfile(array);
                        SessionUtils.get().sendSessionChanged();
                        loadProfile();
                        setEditable(false);
                    }
                    else {
                        Toast.makeText(getActivity().getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any cast or parse failure in the reply is only printed, and the screen stays
                    // in edit mode.
                    e.printStackTrace();
                }
            }
        });
        getter.get();
    }

    /**
     * Asks for confirmation first. The positive button closes it without a request, and any other
     * button sends the logout request.
     */
    public void logout(View view) {

        BaseDialog dial = new BaseDialog(getActivity());
        dial.setTitle("خروج از سیستم");
        dial.setMessage("آیا مایل به خروج از سیستم هستید؟");
        dial.setNegativeButtonTitle("بله");
        dial.setPositiveButtonTitle("خیر");
        dial.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog,int mode) {
                // The dialog closes for every button before the mode is checked.
                dialog.dismiss();
                if(mode == BaseDialog.BUTTON_POSITIVE) return ;

                Getter getter = new Getter(Config.logout(),new HttpBinaryListener() {
                    @Override
                    public void onSetHeader(HttpURLConnection con) throws Exception {
                        con.setRequestMethod("POST");
                        SessionUtils.get(getActivity().getApplicationContext()).addToken(con);
                        con.setDoInput(true);
                        con.setDoOutput(true);
                    }


                    @Override
                    public void onStart() {
                        // show progress
                        showProgressDialog("درحال خروج از سیستم ...");
                    }

                    @Override
                    public void onError(int errorCode, InputStream errorContent) {
                        hideProgressDialog();
                        // When an error body is present it is read line by line into the debug log
                        // under the tag "line"; the user sees only the dialog closing.
                        if(errorContent != null) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorContent));
                            String line;
                            try {
                                while((line = br.readLine()) != null) {
                                    Log.d("line",""+line);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                     }

                    @Override
                    public void onComplete(BinaryBase b) {
                        hideProgressDialog();
                        try {
                            BinaryMap map = b.map();
                            byte code = -1;
                            String message = "";
                            boolean loggedOut = false;

                            // The same session-error check as in update.
                            if(SessionUtils.get().sendSessionError(map)) return ;

                            if(map.has((byte) 5)) code = (Byte) map.get((byte) 5);

                            if(map.has((byte) 61)) message = map.getString((byte) 61);


                            // Success needs key 5 present with a positive code. For example, code
                            // 1 logs out, while 0, a negative value or a missing key leaves the
                            // session untouched and shows nothing.
                            loggedOut = map.has((byte) 5) && code > 0;

                            if(loggedOut) {
                                // Clears registration through both session accessors, drops the
                                // stored profile and notifies listeners, then tells the
                                // notification center to stop reconnecting.
                                SessionUtils.get(getActivity().getApplicationContext()).setNotRegistered();
                                SessionUtils.get().setProfile(null);
                                SessionUtils.get().setNotRegistered();
                                SessionUtils.get().sendSessionChanged();
                                NotificationCenter.getInstance().postNotification(NotificationCenter.STOP_RECONNECT,null);
                                // The fragment removes itself only after the session state is
                                // cleared.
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
                });
                getter.get();
            }
        });
        dial.show();


    }

    /**
     * The dialog is created on first use, made non-cancelable and then reused; each later call
     * only replaces the message and shows it again.
     */
    public void showProgressDialog(String message) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog has been shown yet.
        if(progressDialog == null) return ;
        progressDialog.dismiss();
    }

    public void addSessionListener() {
        // The listener is built only once; a repeated call passes the same instance to
        // addSessionChangedListener again.
        if(sesListener == null) {
            sesListener = new SessionUtils.SessionChangedListener() {
                @Override
                public void onSessionError(int sessionCode) {
                    // Every session error code except -3 removes this fragment, and session
                    // changes are ignored.
                    if(sessionCode != -3) {
                        removeSelf();
                    }
                }

                @Override
                public void onSessionChanged() {
                }
            };
        }
        SessionUtils.get(getActivity().getApplicationContext()).addSessionChangedListener(sesListener);
    }

    public void removeSessionListener() {
        // Does nothing when no listener was ever created.
        if(sesListener == null) return ;
        SessionUtils.get(getActivity().getApplicationContext()).removeSessionChangedListener(sesListener);
    }

    // views

    public void initViews(ViewGroup group) {
        // Clearing the root first means a repeat call rebuilds the layout instead of stacking a
        // second copy. The inputs below read profile fields directly, so the session must already
        // hold a profile.
        group.removeAllViews();
        loadProfile();

        FrameLayout frag = new FrameLayout(getActivity());
        frag.setBackgroundColor(Color.WHITE);
        frag.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Bottom padding comes from Units.avatarVPadding, and clipToPadding is off, so children
        // are not clipped to the padded area.
        frag.setPadding(0,0,0, Units.avatarVPadding());
        frag.setClipToPadding(false);

        ScrollView view = new ScrollView(getActivity());
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        container = new LinearLayout(getActivity());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        view.addView(container);
        frag.addView(view);


        ImageView avatar = new ImageView(getActivity());
        avatar.setAdjustViewBounds(true);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 150 dp wide, with adjustViewBounds letting the height follow the image's aspect ratio;
        // the weight of 1 applies along the vertical column.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)Utils.dp(150),LinearLayout.LayoutParams.WRAP_CONTENT,1);
        lp.bottomMargin = (int)Utils.dp(40);
        lp.topMargin = (int) Utils.dp(25);
        avatar.setLayoutParams(lp);
        avatar.setImageResource(R.mipmap.ic_uniform_big);
        container.addView(avatar);

        container.addView(newTitle("اطلاعات فردی"));
        firstNameInput = new LabeledInput(getActivity());
        firstNameInput.setInputText(profile.first_name);
        firstNameInput.setLabelText("نام");
        firstNameInput.setEnabled(false);
        // Both name fields are held to a single line; the number field keeps its default.
        firstNameInput.getEditText().setMaxLines(1);
        firstNameInput.getEditText().setSingleLine(true);
        container.addView(firstNameInput);
        container.addView(newHr());

        lastNameInput = new LabeledInput(getActivity());
        lastNameInput.setInputText(profile.last_name);
        lastNameInput.setLabelText("نام خانوادگی");
        lastNameInput.getEditText().setMaxLines(1);
        lastNameInput.getEditText().setSingleLine(true);
        lastNameInput.setEnabled(false);
        container.addView(lastNameInput);
        container.addView(newHr());

        numberInput = new LabeledInput(getActivity());
        numberInput.setInputText(profile.mobile_number);
        numberInput.setLabelText("شماره موبایل");
        numberInput.setEnabled(false);
        container.addView(numberInput);
        container.addView(newHr());

        group.addView(frag);
    }

    /**
     * Builds a bold section title at 13 dip, with 25 dp margins above and below and 32 dp of
     * padding on the right side only.
     */
    public TextView newTitle(String title) {
        TextView view = new IranSansTextView(getActivity());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(Color.parseColor("#2e0099"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int) Utils.dp(25);
        lp.topMargin = (int) Utils.dp(25);
        view.setLayoutParams(lp);
        view.setPadding(0,0,(int)Utils.dp(32),0);
        view.setText(title);
        return view;
    }

    public View newHr() {
        View view = new View(getActivity());
        // A 0.5 dp line whose alpha byte 80 gives about half opacity; the margins are uneven, 32
        // dp on the left and 68 dp on the right.
        view.setBackgroundColor(Color.parseColor("#801F4397"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) Utils.dp(0.5f));
        lp.rightMargin = (int) Utils.dp(68);
        lp.leftMargin = (int) Utils.dp(32);
        lp.topMargin = lp.bottomMargin = (int) Utils.dp(12);
        view.setLayoutParams(lp);
        return view;
    }


    @Override
    public boolean needShowTabBar() {
        return true;
    }
}
