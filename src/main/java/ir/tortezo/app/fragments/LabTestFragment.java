package ir.tortezo.app.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpJsonListener;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.LabTest;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.PopupAlert;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for one lab test, identified by serviceId. It loads the test's form from the server and
 * builds inputs from its fields. It posts the entered values to the same URL and redraws from the
 * reply. The reply can include diseases with percentages.
 */
public class LabTestFragment extends Fragment {
    private ScrollView scrollView;
    private FrameLayout frame;
    private TextView hintPanel;
    private LinearLayout fieldsHolder;
    private LinearLayout diseasesHolder;
    private PopupAlert errorAlert;
    private Button analBtn;
    /**
     * Stays -1 when the bundle has no "service_id". Both requests are then built from -1.
     */
    private int serviceId = -1;
    private LabTest test = null;
    private View progress = null;
    private View placeHolder = null;

    public LabTestFragment(Bundle arg) {
        super(arg);
        if (arg != null && arg.containsKey("service_id"))
            serviceId = arg.getInt("service_id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_lab_test, null, false);
        hintPanel = (TextView) v.findViewById(R.id.hintPanel);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        // Hide the keyboard once the user scrolls noticeably
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    // Scroll position where the current movement started. -1 means no baseline has
                    // been taken yet.
                    int pre = -1;

                    @Override
                    public void onScrollChanged() {
                        int n = scrollView.getScrollY();
                        if (pre == -1)
                            pre = n;
                        else {
                            // A move of more than 20 pixels from the baseline counts as a real
                            // scroll, so 100 to 125 hides the keyboard and 100 to 115 does not.
                            // The baseline is reset only when something had focus.
                            if (Math.abs(pre - n) > 20) {
                                View f = getWindow().getCurrentFocus();
                                if (f != null) {
                                    pre = -1;
                                    InputMethodManager imm = (InputMethodManager) App.app.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
                                }
                            }
                        }
                    }
                });
        frame = (FrameLayout) v.findViewById(R.id.frame);
        fieldsHolder = (LinearLayout) v.findViewById(R.id.fields_holder);
        diseasesHolder = (LinearLayout) v.findViewById(R.id.diseases_holder);
        analBtn = (Button) v.findViewById(R.id.anal_btn);
        analBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postForm();
            }
        });
        progress = v.findViewById(R.id.pr);
        placeHolder = v.findViewById(R.id.ph);
        SimpleActionBar a = new SimpleActionBar(getActivity(), true);
        a.setIconResource(R.mipmap.ic_arrow_right);
        a.setTitle("تفسیر آزمایش");
        a.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(a);

        // Load form ..!
        loadForm();
        return v;
    }

    /**
     * Used after both the first load and every post. Both holders are emptied first, so repeated
     * calls replace views instead of stacking them.
     */
    public void formLoaded(LabTest test) {
        scrollView.fullScroll(View.FOCUS_UP);
        String msg = test.getFirstMessage();
        hintPanel.setVisibility(View.VISIBLE);
        if (msg == null)
            hintPanel.setText(R.string.labtest_panel_hint);
        else
            hintPanel.setText(msg);
        // The button is shown here and hidden again below when the test carries diseases. Once a
        // result is shown, no further input can be sent.
        analBtn.setVisibility(View.VISIBLE);
        // Kept so postForm can serialise this object and merge the server reply into it.
        this.test = test;
        // Set title
        final String title = test.getTitle();
        if (title != null) {
            SimpleActionBar a = (SimpleActionBar) getActionBar();
            a.setTitle(title);
        }
        fieldsHolder.removeAllViews();
        if (test.getFields() != null) // => fields
            for (LabTest.Field f : test.getFields()) {
                View v = initField(f);
                fieldsHolder.addView(v);
            }
        diseasesHolder.removeAllViews();
        // Any non-null disease list hides the button, even an empty one.
        if (test.getDiseases() != null) { // => diseases
            analBtn.setVisibility(View.GONE);
            for (final LabTest.Disease disease : test.getDiseases()) {
                View v = initDisease(disease);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only diseases that have a uri, and for which AttachmentDialogShower
                            // returns a fragment, open anything. Exceptions are logged and the tap
                            // is ignored.
                            if (disease.getUri() != null) {
                                Fragment f = AttachmentDialogShower.getFragment(disease.getUri());
                                if (f != null)
                                    getActivity().getCustomFragmentManager().add(f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                diseasesHolder.addView(v);
            }
        }
    }

    /**
     * Shows the progress view, clears any error alert, then requests the form. The retry listeners
     * below call this again.
     */
    public void loadForm() {
        showProgress();
        hideError();
        Getter a = new Getter(Config.loadTestForm(serviceId), new HttpJsonListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                super.onSetHeader(conn);
            }

            @Override
            public void onComplete(JSONObject json) {
                hideProgress();
                Log.d("LabTestFragment", "json = " + json);
                try {
                    // A reply carrying "error", or one that fails to parse or build, gets a retry
                    // alert.
                    if (json.has("error"))
                        showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadForm();
                            }
                        });
                    else {
                        LabTest test = LabTest.parseJSONObject(json);
                        formLoaded(test);
                    }
                } catch (Exception e) {
                    showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadForm();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, InputStream data) {
                hideProgress();
                hidePlaceHolder();
                showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadForm();
                    }
                });
                super.onError(code, data);
            }
        });
        a.get();
    }

    /**
     * Same URL as loadForm, but the header step turns the request into a POST with a text/plain
     * body. Unlike loadForm, it does not call super.onSetHeader.
     */
    public void postForm() {
        hideError();
        // Progress is hidden here and shown again in onStart, once the request actually begins.
        hideProgress();
        hidePlaceHolder();
        Utils.hideKeyboard(getWindow());
        Getter a = new Getter(Config.loadTestForm(serviceId), new HttpJsonListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                conn.setRequestProperty("Content-Type", "text/plain");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
            }

            @Override
            public void onStart() {
                showProgress();
                super.onStart();
            }

            @Override
            public byte[] onPostData() {
                try {
                    // The body is the test's data as text. If test is still null, the exception is
                    // caught and null is returned.
                    return test.getData().toString().getBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onComplete(JSONObject json) {
                Log.d("LabTestFragment", "json = " + json);
                hideProgress();
                try {
                    if (json.has("error"))
                        showError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                postForm();
                            }
                        });
                    else {
                        LabTest res = LabTest.parseJSONObject(json);
                        // The reply is merged into the existing test with update rather than
                        // replacing it. The redraw therefore uses the same object the inputs write
                        // into.
                        test.update(res);
                        formLoaded(test);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int code, InputStream data) {
                showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postForm();
                    }
                });
                hideProgress();
                super.onError(code, data);
            }
        });
        a.get();
    }

    public void analyze() {
    }

    public View initDisease(LabTest.Disease disease) {
        // Utils.dp(5) is truncated to whole pixels. The same value is used for the card margin and
        // the text padding, and doubled for the bar margins.
        int p = (int) Utils.dp(5);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setBackgroundResource(R.drawable.chat_in);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p1.setMargins(p, p, p, p);
        ll.setLayoutParams(p1);
        TextView t = new TextView(getActivity());
        final String c = disease.getFormattedPercentage();
        // Red for emergencies and blue otherwise, matching the bar drawable chosen below. Digits
        // go through TextUtils.convertToPersianDigits, and the percent sign follows them.
        String ht = "<b><font color=\"" + (disease.isEmergency() ? "red" : "blue") + "\">" + TextUtils.convertToPersianDigits(c) + "%</font></b> <b>" + disease.getFullName() + "</b>";
        t.setText(Html.fromHtml(ht));
        // -16777216 equals 0xFF000000, which is opaque black in ARGB.
        t.setTextColor(-16777216);
        t.setPadding(p, p, p, p);
        SeekBar d = (SeekBar) LayoutInflater.from(getActivity()).inflate(R.layout.bar, null, false);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.setMargins(0, p * 2, 0, p * 2);
        d.setLayoutParams(p2);
        Drawable dd = getActivity().getResources().getDrawable(disease.isEmergency() ? R.drawable.bar_red : R.drawable.bar_blue);
        d.setProgressDrawable(dd);
        // Disabled and given no thumb, so the bar only displays the value and cannot be dragged.
        d.setEnabled(false);
        d.setMax(100);
        // The cast truncates on a 0–100 scale, so 42.9 is drawn as 42.
        d.setProgress((int) disease.getPercentage());
        d.setThumb(null);
        ll.addView(t);
        ll.addView(d);
        return ll;
    }

    /**
     * Builds a vertical block: the title, an input chosen by the case-insensitive type, then any
     * errors in red. "check" and unknown types get only the title and the errors.
     */
    public View initField(final LabTest.Field field) {
        LinearLayout a = new LinearLayout(getActivity());
        a.setOrientation(LinearLayout.VERTICAL);
        View res = null;
        if ("string".equalsIgnoreCase(field.getType())) { // String
            EditText r = new EditText(getActivity());
            res = r;
            if (field.getValue() != null)
                r.setText(field.getValue().toString());
            r.setBackgroundResource(R.drawable.input_default);
            r.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is written straight into the field. The model therefore already
                    // holds the current text when postForm serialises the test.
                    field.setValue(s.toString());
                }
            });
        } else if ("decimal".equalsIgnoreCase(field.getType()) ||
                "integer".equalsIgnoreCase(field.getType())) { // Integer / Decimal
            EditText r = new EditText(getActivity());
            res = r;
            if (field.getValue() != null)
                r.setText(field.getValue().toString());
            r.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    field.setValue(s.toString());
                }
            });
            r.setBackgroundResource(R.drawable.input_default);
            // "decimal" allows a decimal point, while "integer" accepts digits only.
            if ("decimal".equalsIgnoreCase(field.getType()))
                r.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else
                r.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("check".equalsIgnoreCase(field.getType())) { // Check
        } else if ("radio".equalsIgnoreCase(field.getType())) { // Radio
            RadioGroup r = new RadioGroup(getActivity());
            res = r;
            r.setOrientation(LinearLayout.VERTICAL);
            HashMap<String, String> values = field.getValues();
            // Maps each generated view id back to the option key that is stored as the field
            // value.
            final HashMap<Integer, String> ids = new HashMap<Integer, String>();
            Log.d("LabTestFramgnet", "values = " + values);
            if (values != null) {
                // HashMap iteration order is unspecified, so options may appear in a different
                // order from the server data.
                for (HashMap.Entry<String, String> e : values.entrySet()) {
                    final String key = e.getKey(), value = e.getValue();
                    Log.d("LabTestFragment", e.getKey() + " = " + e.getValue());
                    RadioButton b = new RadioButton(getActivity());
                    b.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    b.setTag(key);
                    b.setText(value);
                    // A unique id per button lets the group report which button is checked, and
                    // lets the map find its key.
                    int id = View.generateViewId();
                    b.setId(id);
                    ids.put(id, key);
                    r.addView(b);
                }
            }
            r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The value is set before the null check. A checkedId with no entry, such as
                    // -1 when the group is cleared, stores null.
                    String key = ids.get(checkedId);
                    field.setValue(key);
                    RadioButton n = (RadioButton) group.findViewById(checkedId);
                    if (n == null)
                        return;
                    // Unchecks every other child, so only the chosen button stays checked.
                    if (n.isChecked()) {
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View v = group.getChildAt(i);
                            if (v.getId() != checkedId) {
                                ((RadioButton) v).setChecked(false);
                            }
                        }
                    }
                }
            });
        }
        TextView t = new TextView(getActivity());
        t.setTypeface(null, Typeface.BOLD);
        t.setTextColor(-16777216);
        t.setText(field.getTitle());
        a.addView(t);
        if (res != null)
            a.addView(res);
        // Set errors ..
        if (field.getErrors() != null && field.getErrors().size() > 0) {
            TextView f = new TextView(getActivity());
            int p = (int) Utils.dp(5);
            f.setPadding(0, p, 0, 0);
            // Opaque red in ARGB.
            f.setTextColor(0xffff0000);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < field.getErrors().size(); i++) {
                if (i > 0)
                    b.append('\n');
                b.append(field.getErrors().get(i));
            }
            f.setText(b.toString());
            a.addView(f);
        }
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One dp is truncated once, then multiplied. If Utils.dp(1) returned 1.5, p0 would be 1,
        // the padding 5 pixels and the margins 8 pixels.
        int p0 = (int) Utils.dp(1);
        a.setPadding(p0 * 5, p0 * 5, p0 * 5, p0 * 5);
        p.topMargin = p.bottomMargin = p0 * 8;
        a.setLayoutParams(p);
        return a;
    }

    /**
     * These helpers change visibility only when it differs from the target state.
     */
    public void showProgress() {
        if (progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progress.getVisibility() != View.GONE)
            progress.setVisibility(View.GONE);
    }

    public void showPlaceHolder() {
        if (placeHolder.getVisibility() != View.VISIBLE)
            placeHolder.setVisibility(View.VISIBLE);
    }

    public void hidePlaceHolder() {
        if (placeHolder.getVisibility() != View.GONE)
            placeHolder.setVisibility(View.GONE);
    }

    public void showError() {
        showError(null);
    }

    /**
     * The alert is created once and reused. Each call replaces its click listener, and null leaves
     * it with no retry action.
     */
    public void showError(View.OnClickListener click) {
        if (errorAlert == null)
            errorAlert = PopupAlert.makeNetErrorAlert(getActivity());
        errorAlert.onClick(click);
        errorAlert.show(frame);
    }

    /**
     * Does nothing before the first alert exists. The listener is cleared so a dismissed alert
     * keeps no old retry action.
     */
    public void hideError() {
        if (errorAlert == null)
            return;
        errorAlert.onClick(null);
        errorAlert.dismiss();
    }
}
