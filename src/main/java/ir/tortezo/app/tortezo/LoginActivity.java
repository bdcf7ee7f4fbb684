/*
 * Runs the login screen, which signs a user in either by phone number with an SMS code or by
 * Google sign-in. The registration status kept by SessionUtils chooses the panel: register() moves
 * the user to the waiting state, and a five-minute countdown then runs on the handler; a resend is
 * allowed only once it ends and fewer than five SMS attempts are recorded. Each server call goes
 * through a Getter with an HttpBinaryListener: a POST carrying the session token, a body built
 * from a BinaryMap or BinaryArray, and a reply map read at keys 5 (success byte), 61 (message) and
 * 63 (profile). A profile in the reply from activate() or verifyEmail() marks the session
 * registered, closes this screen and opens MainActivity. The session listener is added in onCreate
 * and removed in onDestroy.
 */
package ir.tortezo.app.tortezo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.BaseDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends KeyboardActivity implements GoogleApiClient.OnConnectionFailedListener{

    private EditText numberRegInput;
    private EditText activationInput;
    private ImageButton btnRegister;
    private ImageButton btnActivate;
    private ProgressDialog progressDil;
    private View registerationPanel;
    private View cancelBtn;
    private TextView waitingStatus;
    /**
     * One Runnable instance is reused so that stopCounting's removeCallbacks removes exactly the
     * instance that was posted.
     */
    private Runnable counter;
    /**
     * Created with the activity, so it binds to the main thread's Looper; the countdown and its
     * view updates therefore run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Last remaining-seconds value passed to setWaitingStatus, starting at 0; resendSms refuses to
     * send while it is positive.
     */
    private long secsToSend = 0;

    private SessionUtils.SessionChangedListener sesListener;
    private boolean loginByNumber = false;
    private GoogleApiClient googleApiClient;
    private SignInButton signInButton;
    /**
     * Request code for the sign-in intent; onActivityResult treats only results carrying this code
     * as Google sign-in results.
     */
    public static final int SIGN_IN_CODE = 187;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the status branch below, because setViewDefault and setViewAwaiting use
        // the views found here.
        initVars();
        int registerationStatus = SessionUtils.get(getApplicationContext()).getRegisterationStatus();
        // STATUS_NOT_REGISTERED shows the number entry panel and STATUS_WAITING shows the code
        // entry panel with the countdown. Any other value leaves the layout's initial visibility.
        if(registerationStatus == SessionUtils.STATUS_NOT_REGISTERED)
            setViewDefault();
        else if(registerationStatus == SessionUtils.STATUS_WAITING)
            setViewAwaiting();
        addSessionListener();
    }

    @Override
    protected void onDestroy() {
        // The session keeps the listener, so it is removed here; otherwise a destroyed activity
        // would still be called back. The countdown reposts itself, so it is stopped too.
        removeSessionListener();
        stopCounting();
        super.onDestroy();
    }

    public void initVars(){
        numberRegInput = (EditText) findViewById(R.id.number_reg_input);
        activationInput = (EditText) findViewById(R.id.activation_input);
        btnActivate = (ImageButton) findViewById(R.id.btn_activate);
        btnRegister = (ImageButton) findViewById(R.id.btn_register);
        cancelBtn = findViewById(R.id.cancel_btn);
        waitingStatus = (TextView) findViewById(R.id.waiting_status);
        // Both inputs get their compound drawables resized to the same square size; see
        // setDrawableSize.
        setDrawableSize(numberRegInput);
        setDrawableSize(activationInput);

        //google
        signInButton = (SignInButton) findViewById(R.id.signinBtn);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent comes from the client built below; its result returns through
                // onActivityResult under SIGN_IN_CODE.
                Intent i = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(i, SIGN_IN_CODE);
            }
        });

        // An ID token is requested for the server client id so that signed() has a token to pass
        // to verifyEmail; the email is requested too.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports failures to onConnectionFailed, which is why the class implements
        // that listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void showCancelBtn() {
        cancelBtn.setVisibility(View.VISIBLE);
    }
    public void hideCancelBtn() {
        cancelBtn.setVisibility(View.GONE);
    }

    public void showActivationInput() {
        activationInput.setVisibility(View.VISIBLE);
    }
    public void hideActivationInput() {
        activationInput.setVisibility(View.GONE);
    }

    public void showRegisterBtn() {
        btnRegister.setVisibility(View.VISIBLE);
    }
    public void hideRegisterBtn() {
        btnRegister.setVisibility(View.GONE);
    }

    public void showActivateBtn() {
        btnActivate.setVisibility(View.VISIBLE);
    }
    public void hideActivateBtn() {
        btnActivate.setVisibility(View.GONE);
    }

    public void showWaitingStatus() {
        waitingStatus.setVisibility(View.VISIBLE);
    }
    public void hideWaitingStatus() {
        waitingStatus.setVisibility(View.GONE);
    }

    /**
     * Example: secs 175 gives minute 2 and 175 % 60 = 55, so the text holds "55 : 2", with seconds
     * before minutes.
     */
    public void setWaitingStatus(long secs) {
        secsToSend = secs;
        // The countdown has ended. While fewer than five attempts are recorded, the line becomes a
        // resend prompt; otherwise it is hidden, since resendSms would refuse anyway.
        if(secs <= 0) {
            if(SessionUtils.get().getSmsAttemptionCount() < 5) {
                waitingStatus.setText("پیامک دریافت نشد؟ ارسال مجدد");
            } else {
                hideWaitingStatus();
            }
            return;
        }
        int minute = (int)secs/60;
        String timeString = (secs%60)+" : "+minute;
        waitingStatus.setText("دریافت پیامک تا "+timeString+" دیگر.");
    }

    /**
     * A resend is blocked while the countdown is still running and once five or more SMS attempts
     * are recorded.
     */
    public void resendSms(View view){
        if(secsToSend > 0 )
            return;
        if(SessionUtils.get().getSmsAttemptionCount() >= 5) {
            return;
        }
        new Getter(Config.resendSms(), new HttpBinaryListener(){
            @Override
            public void onSetHeader(HttpURLConnection connection) {
                // setRequestMethod and addToken are wrapped together, so a failure in either is
                // only printed and the input/output flags below are still set.
                try {
                    connection.setRequestMethod("POST");
                    SessionUtils.get(getApplicationContext()).addToken(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
            }

            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onError(int error, InputStream data) {
                hideProgressDialog();
                // The error body is only logged line by line; the user gets no message.
                if (data != null) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(data));
                    String line;
                    try {
                        while ((line = bf.readLine()) != null) {
                            Log.d("line", "" + line);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onComplete(BinaryBase binaryBase) {
                hideProgressDialog();
                try {
                    BinaryMap bm = binaryBase.map();
                    // If sendSessionError returns true, handling stops here and no toast is shown.
                    if(SessionUtils.get().sendSessionError(bm))
                        return;
                    boolean success = false;
                    String msg = "an error occured.";
                    // A missing key 5 counts as failure, and a missing key 61 leaves the default
                    // message.
                    if (bm.has((byte) 5)) {
                        success = ((Byte) bm.get((byte) 5)).byteValue() > 0;
                    }
                    if (bm.has((byte) 61)) {
                        msg = bm.getString((byte) 61);
                    }
                    if(success) {
                        // Stopping first leaves a single chain of reposts; starting again without
                        // it would run two chains and update twice a second.
                        stopCounting();
                        startCounting();
                        SessionUtils.get().increaseSmsAttemptionCount();
                        // The new registered time restarts the five-minute window that the counter
                        // measures from.
                        SessionUtils.get().setRegisteredTime(System.currentTimeMillis());
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).get();
    }

    /**
     * The Runnable is built on the first call and reused afterwards, so every start posts the same
     * instance.
     */
    public void startCounting() {
        if(counter == null)
            counter = new Runnable() {
                @Override
                public void run() {
                    int timeLeft = 0;
                    // The deadline is the registered time plus 300000 ms, which is five minutes.
                    // Example: registered 125 s ago, about 175000 ms remain, which becomes 175
                    // seconds.
                    long diff = Utils.getTimeDiff(SessionUtils.get().getRegisteredTime() + 300000L, System.currentTimeMillis());
                    if(diff > 0)
                        timeLeft = (int) diff/1000;
                    setWaitingStatus(timeLeft);
                    // The Runnable reposts itself every second with no end condition and keeps
                    // calling setWaitingStatus(0) after time runs out, until stopCounting removes
                    // it.
                    handler.postDelayed(this, 1000);
                }
            };
        // post rather than postDelayed, so the first update appears at once.
        handler.post(counter);
    }

    public void stopCounting() {
        // Nothing was ever posted if the Runnable was never built.
        if(counter == null)
            return;
        handler.removeCallbacks(counter);
    }

    /**
     * Locks the number field, shows code entry and starts the countdown. The number is refilled
     * from the session so the panel is correct when the activity is recreated.
     */
    public void setViewAwaiting() {
        showCancelBtn();
        numberRegInput.setEnabled(false);
        showActivationInput();
        showActivateBtn();
        hideRegisterBtn();
        showWaitingStatus();
        startCounting();
        numberRegInput.setText(SessionUtils.get().getTell());
    }

    /**
     * Reverses setViewAwaiting and also stops the countdown, so no updates continue behind the
     * number panel.
     */
    public void setViewDefault() {
        hideCancelBtn();
        numberRegInput.setEnabled(true);
        hideActivationInput();
        hideActivateBtn();
        showRegisterBtn();
        hideWaitingStatus();
        stopCounting();
    }

    /**
     * Asks for confirmation first; a button index of 1 closes the dialog without sending.
     */
    public void activate(View view){
        BaseDialog dialog = new BaseDialog(this);
        dialog.setMessage("آیا اطمینان دارید؟");
        dialog.setPositiveButtonTitle("بله");
        dialog.setNegativeButtonTitle("خیر");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                dialog.dismiss();
                if (which == 1) return;
                new Getter(Config.activate(), new HttpBinaryListener() {
                    @Override
                    public byte[] onPostData() {
                        // The map is built with two type descriptors from BinaryMap.newType, and
                        // the parsed code is stored under key 60.
                        BinaryMap bm = new BinaryMap(BinaryMap.newType(1, 0), BinaryMap.newType(9, 5));
                        int code;
                        try {
                            code = Integer.parseInt(activationInput.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // an unparsable code is sent as -1
                            code = -1;
                        }
                        bm.put((byte) 60, code);
                        return bm.toByteArray();
                    }

                    @Override
                    public void onSetHeader(HttpURLConnection connection) {
                        try {
                            connection.setRequestMethod("POST");
                            SessionUtils.get(getApplicationContext()).addToken(connection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                    }

                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onError(int error, InputStream data) {
                        hideProgressDialog();
                        if (data != null) {
                            BufferedReader bf = new BufferedReader(new InputStreamReader(data));
                            String line;
                            try {
                                while ((line = bf.readLine()) != null) {
                                    Log.d("line", "" + line);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onComplete(BinaryBase binaryBase) {
                        hideProgressDialog();
                        try {
                            BinaryMap bm = binaryBase.map();
                            if(SessionUtils.get().sendSessionError(bm))
                                return;
                            boolean success = false;
                            String msg = "an error occured.";
                            if(bm.has((byte) 5))
                                success = ((Byte) bm.get((byte) 5)).byteValue() > 0;
                            if(bm.has((byte) 61))
                                msg = bm.getString((byte) 61);
                            // Completing the login depends on a profile under key 63, not on the
                            // flag at key 5; without a profile only the message is shown.
                            BinaryArray profile = null;
                            if (bm.has((byte) 63))
                                profile = (BinaryArray) bm.get((byte) 63);
                            if (profile != null) {
                                // The session is updated before finish() and the switch to
                                // MainActivity, so the next screen sees the registered state and
                                // profile.
                                SessionUtils.get().setRegistered();
                                SessionUtils.get().setProfile(profile);
                                SessionUtils.get().setRegisteredTime(System.currentTimeMillis());
                                finish();
                                openProfileActivity();
                            } else {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).get();
            }
        });
        dialog.show();

    }

    /**
     * The dialog's button with index 0 leaves everything unchanged; any other index clears the
     * status, the stored number and the time.
     */
    public void cancelRegisteration(View view) {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle("لغو ثبت نام");
        dialog.setMessage("آیا مایل به لغو ثبت نام یا تغییر شماره هستید؟");
        dialog.setPositiveButtonTitle("خیر");
        dialog.setNegativeButtonTitle("بله");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) return;
                SessionUtils.get().setNotRegistered();
                SessionUtils.get().setTell("");
                // Resetting the time to 0 means a later waiting state cannot measure its countdown
                // from the old registration.
                SessionUtils.get().setRegisteredTime(0L);
                setViewDefault();
            }
        });
        dialog.show();
    }

    /**
     * Session listeners are told of the change before MainActivity starts; a failure to start it
     * is only printed.
     */
    public void openProfileActivity(){
        SessionUtils.get().sendSessionChanged();
        try{
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void register(View view) {

        final BaseDialog dialog = new BaseDialog(this);

        // Accepts an optional leading 0, then 9 and nine more digits, and matches() needs the
        // whole input, so "09123456789" and "9123456789" pass but "0912345678" does not.
        final Matcher matcher = Pattern.compile("[0]{0,1}9[0-9]{9}").matcher(numberRegInput.getText().toString());
        if(!matcher.matches()) {
            Toast.makeText(LoginActivity.this, "شماره تلفن معتبر نمیباشد", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setTitle("تکمیل");
        dialog.setMessage("آیا از صحت شماره وارد شده اطمینان دارید؟ " + numberRegInput.getText().toString());
        dialog.setPositiveButtonTitle("بله");
        dialog.setNegativeButtonTitle("تغییر میدم");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                dialog.dismiss();
                // Only button index 0 sends the request; any other index just closes the dialog.
                switch (which) {
                    case 0:
                        new Getter(Config.register(), new HttpBinaryListener() {
                            @Override
                            public byte[] onPostData() {
                                BinaryMap bm = new BinaryMap();
                                // Key 28 carries the input text as typed, with or without the
                                // leading 0.
                                bm.put((byte) 28, numberRegInput.getText().toString());
                                return bm.toByteArray();
                            }

                            @Override
                            public void onSetHeader(HttpURLConnection connection) {
                                try {
                                    connection.setRequestMethod("POST");
                                    SessionUtils.get(getApplicationContext()).addToken(connection);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                connection.setDoInput(true);
                                connection.setDoOutput(true);
                            }

                            @Override
                            public void onStart() {
                                showProgressDialog();
                            }

                            @Override
                            public void onError(int error, InputStream data) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onComplete(BinaryBase binaryBase) {
                                System.out.println("BinaryBase.b = " + binaryBase);
                                hideProgressDialog();
                                try {
                                    BinaryMap bm = binaryBase.map();
                                    boolean success = false;
                                    String msg = "an error occured.";
                                    if (bm.has((byte) 5))
                                        success = ((Byte) bm.get((byte) 5)).byteValue() > 0;
                                    if (bm.has((byte) 61))
                                        msg = (String) bm.get((byte) 61);
                                    if (success) {
                                        // Storing the number, the waiting status and the time lets
                                        // onCreate restore the waiting panel later. With the count
                                        // at 1, resendSms allows four resends (counts 1 to 4)
                                        // before the limit of five.
                                        SessionUtils.get().setTell("" + numberRegInput.getText());
                                        SessionUtils.get().setRegisterationStatus(SessionUtils.STATUS_WAITING);
                                        SessionUtils.get().setRegisteredTime(System.currentTimeMillis());
                                        SessionUtils.get().setSmsAttemptionCount(1);
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                        setViewAwaiting();
                                    } else {
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).get();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * One non-cancelable dialog is created on first use and shared by every request, all showing
     * the same message.
     */
    public void showProgressDialog(){
        if(progressDil == null){
            progressDil = new ProgressDialog(this);
            progressDil.setCancelable(false);
            progressDil.setMessage("registering...");
        }
        progressDil.show();
    }

    /**
     * Does nothing if no request has shown the dialog yet.
     */
    public void hideProgressDialog(){
        if(progressDil == null)
            return;
        progressDil.dismiss();
    }

    /**
     * The listener is created once; only session errors are handled, and changes are ignored.
     */
    public void addSessionListener(){
        if(sesListener == null)
            sesListener = new SessionUtils.SessionChangedListener() {
                @Override
                public void onSessionChanged() {

                }

                @Override
                public void onSessionError(int errorCode) {
                    // Every session error except ERROR_LOGIN_REQUIRED closes this screen.
                    if(errorCode != SessionUtils.ERROR_LOGIN_REQUIRED)
                        finish();
                }
            };
        SessionUtils.get(getApplicationContext()).addSessionChangedListener(sesListener);

    }

    public void removeSessionListener(){
        if(sesListener == null)
            return;
        SessionUtils.get(getApplicationContext()).removeSessionChangedListener(sesListener);
    }

    /**
     * getCompoundDrawables returns four slots (left, top, right, bottom) that may be null.
     * setCompoundDrawables uses each drawable's bounds as set, so bounds are fixed first to a
     * square of Utils.dp(20).
     */
    public void setDrawableSize(TextView item){
        int size = (int)Utils.dp(20);
        Drawable[] ds = item.getCompoundDrawables();
        for(Drawable d : ds) {
            if(d != null)
                d.setBounds(0, 0, size, size);
        }
        item.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "failed to connect", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code go only to the superclass.
        if(requestCode == SIGN_IN_CODE){
            signed(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void signed(GoogleSignInResult result){
        // On failure only a toast is shown, and no request is sent.
        if(!result.isSuccess()) {
            Toast.makeText(this, "failed to sign in", Toast.LENGTH_SHORT).show();
            return;
        }

        GoogleSignInAccount account = result.getSignInAccount();
        String idToken = account.getIdToken();
        verifyEmail(idToken);
    }

    /**
     * The progress dialog is shown here directly because this listener has no onStart override.
     */
    public void verifyEmail(final String tokenId){
        showProgressDialog();
        new Getter(Config.verifyEmail(), new HttpBinaryListener() {

            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                try {
                    connection.setRequestMethod("POST");
                    SessionUtils.get(getApplicationContext()).addToken(connection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The superclass hook runs after this method's own settings.
                super.onSetHeader(connection);
            }

            @Override
            public byte[] onPostData() {
                // The body is a BinaryArray with the ID token as its only element; a failure to
                // add it is printed and the array is sent anyway.
                BinaryArray ba = new BinaryArray();
                try {
                    ba.add(tokenId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ba.toByteArray();
            }

            @Override
            public void onError(int error, InputStream data) {
                hideProgressDialog();
                // After the dialog is hidden, error handling is left to the superclass listener.
                super.onError(error, data);
            }

            @Override
            public void onComplete(BinaryBase binaryBase) {
                hideProgressDialog();
                try {
                    BinaryMap bm = binaryBase.map();
                    if(SessionUtils.get().sendSessionError(bm))
                        return;
                    // As in activate, the outcome is decided by the profile under key 63; a reply
                    // without one only shows the message.
                    int success = 0;
                    String message = "an error occured.";
                    if(bm.has((byte) 5))
                        success = (Byte) bm.get((byte) 5);
                    if(bm.has((byte) 61))
                        message = bm.getString((byte) 61);
                    BinaryArray profile = null;
                    if(bm.has((byte) 63))
                        profile = (BinaryArray) bm.get((byte) 63);
                    if(profile != null) {
                        SessionUtils.get().setRegistered();
                        SessionUtils.get().setProfile(profile);
                        SessionUtils.get().setRegisteredTime(System.currentTimeMillis());
                        finish();
                        openProfileActivity();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).get();
    }
}
