package ir.tortezo.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.Specialist;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.LabeledDetailItem;
import ir.tortezo.app.views.PopupAlert;
import ir.tortezo.app.views.SpinnerProgress;
import ir.tortezo.app.views.TitleBar;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Screen for one specialist, loaded by the id passed in the constructor bundle. When the request
 * ends, the code switches between the details holder, the progress spinner, the placeholder and
 * the error popup.
 */
public class SpecialistViewFragment extends Fragment {
    private TitleBar titleBar = null;
    private LinearLayout holder = null;
    private SimpleActionBar actionBar;
    private Specialist specialist = null;
    private String id = null;
    private PopupAlert errorAlert = null;
    private View frame = null;
    private SpinnerProgress progress = null;
    private View placeHolder = null;

    public SpecialistViewFragment(Bundle b) {
        super(b);
        // The id is read in the constructor so it is set before onCreateView calls get(). If the
        // key is missing, the id is null, and string concatenation turns the request path into one
        // ending in "null".
        this.id = b.getString("id");

        Log.d("SpecialistViewFragment", "id = " + this.id);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_service_provider_view, container, false);
        this.frame = v.findViewById(R.id.frame);
        this.titleBar = (TitleBar) v.findViewById(R.id.title_bar);
        this.holder = (LinearLayout) v.findViewById(R.id.holder);
        this.progress = (SpinnerProgress) v.findViewById(R.id.pr);
        this.placeHolder = v.findViewById(R.id.ph);

        // init() writes the title into actionBar, which is only assigned a few lines below. This
        // relies on the response arriving after onCreateView returns.
        this.get();

        this.actionBar = new SimpleActionBar(getActivity(), true);
        this.actionBar.setIconResource(R.mipmap.ic_arrow_right);
        this.actionBar.setTitle("پزشک");

        this.actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });

        this.setActionBar(this.actionBar);

        return v;
    }

    /**
     * Visibility is only set when it differs from the current value. showProgress, hidePlaceHolder
     * and the others below follow the same pattern.
     */
    public void showHolder() {
        if (this.holder.getVisibility() != View.VISIBLE) {
            this.holder.setVisibility(View.VISIBLE);
        }
    }

    public void hideHolder() {
        if (this.holder.getVisibility() != View.GONE) {
            this.holder.setVisibility(View.GONE);
        }
    }

    /**
     * init() appends a new block to holder without clearing it, so each call adds another copy of
     * the details.
     */
    public void setSpecialist(Specialist d) {
        this.specialist = d;
        this.init();
    }

    /**
     * Builds a fresh POST request for this id with the session token attached. The error popup's
     * retry calls this method again.
     */
    public void get() {
        Getter getter = new Getter(Config.specialist() + this.id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection c) throws Exception {
                c.setRequestMethod("POST");

                // The token is added through the activity's application context, so the fragment
                // must still be attached when the headers are set.
                SessionUtils.get(getActivity().getApplicationContext()).addToken(c);

                c.setDoInput(true);
                c.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase data) {
                // Every completed response, even an empty one, first clears the error popup and
                // the spinner.
                hideError();
                hideProgress();

                // A null body is handled like a 404: the placeholder is shown instead of the
                // details.
                if (data == null) {
                    showPlaceHolder();
                    Log.d("b", data + "");
                    return;
                }

                Log.d("BinaryBase", data + "");

                try {
                    Specialist specialist = new Specialist();
                    specialist.parseBinary(data);

                    setSpecialist(specialist);
                } catch (Exception e) {
                    e.printStackTrace();
                    showError();
                }
            }

            @Override
            public void onError(int statusCode, InputStream stream) {
                hideProgress();
                // A 404 means there is nothing to show, so only the placeholder appears. Any other
                // status shows the popup that offers a retry.
                if (statusCode == 404) {
                    showPlaceHolder();
                } else {
                    showError();
                }
                super.onError(statusCode, stream);
            }
        });

        getter.get();
    }

    /**
     * Does nothing until a specialist is set. Optional rows are skipped when their text is empty,
     * but the state row is always added.
     */
    public void init() {
        if (this.specialist == null) {
            return;
        }

        this.showHolder();

        this.titleBar.setTitle(this.specialist.title);
        this.actionBar.setTitle(this.specialist.title);
        this.titleBar.setIconResource(R.mipmap.doctor);

        LinearLayout l = new LinearLayout(this.getActivity());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        l.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        l.setPadding(0, 0, 0, (int) Utils.dp(30.0F));

        l.setOrientation(LinearLayout.VERTICAL);

        if (!TextUtils.isEmpty(this.specialist.description)) {
            LabeledDetailItem description = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.description)
                    .setLabel("توضیحات")
                    .setIconResource(R.mipmap.pill);

            l.addView(description);
        }

        if (!TextUtils.isEmpty(this.specialist.doctorCode)) {
            LabeledDetailItem docCode = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.doctorCode)
                    .setLabel("کد نظام پزشکی")
                    .setIconResource(R.mipmap.pill);

            l.addView(docCode);
        }

        // This row is added unconditionally. stateId is turned into display text by
        // TextUtils.getCityName.
        LabeledDetailItem stateName = new LabeledDetailItem(this.getActivity())
                .addText(TextUtils.getCityName(this.specialist.stateId))
                .setLabel("استان")
                .setIconResource(R.mipmap.pill);

        l.addView(stateName);

        if (!TextUtils.isEmpty(this.specialist.cityName)) {
            LabeledDetailItem cityName = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.cityName)
                    .setLabel("شهر")
                    .setIconResource(R.mipmap.pill);

            l.addView(cityName);
        }

        if (!TextUtils.isEmpty(this.specialist.fullAddress)) {
            LabeledDetailItem fullAddress = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.fullAddress)
                    .setLabel("آدرس")
                    .setIconResource(R.mipmap.pill);

            l.addView(fullAddress);
        }

        // A plack of 0 counts as "not set", so a real value of 0 is never shown.
        if (this.specialist.plack != 0) {
            LabeledDetailItem plack = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.plack + "")
                    .setLabel("پلاک")
                    .setIconResource(R.mipmap.pill);

            l.addView(plack);
        }

        if (!TextUtils.isEmpty(this.specialist.tellphone)) {

            LabeledDetailItem phoneNumber = new LabeledDetailItem(this.getActivity())
                    .addText(specialist.tellphone, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The number is read from the field at click time, not when the
                                // row was built.
                                String number = SpecialistViewFragment.this.specialist.tellphone;
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", number, null));
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setLabel("شماره تلفن")
                    .setIconResource(R.mipmap.pill);

            l.addView(phoneNumber);
        }

        if (this.specialist.serviceCenter != null) {
            LabeledDetailItem serviceCenter = new LabeledDetailItem(this.getActivity())
                    .addText(this.specialist.serviceCenter.title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The service center is resolved by its id through open(). Unknown ids
                            // only produce a toast.
                            open(SpecialistViewFragment.this.specialist.serviceCenter.id);
                        }
                    })
                    .setLabel("مرکز خدماتی")
                    .setIconResource(R.mipmap.pill);

            l.addView(serviceCenter);
        }

        this.holder.addView(l);
    }

    public void showError() {
        // The popup is created once and reused, and its click retries the request.
        if (errorAlert == null) {
            errorAlert = PopupAlert.makeNetErrorAlert(getActivity()).onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    get();
                }
            });
        }
        errorAlert.show(frame);
    }

    public void hideError() {
        // Nothing has been shown before the first error, so there is nothing to dismiss.
        if (errorAlert == null) return;
        errorAlert.dismiss();
    }

    public void open(String id) {

        Fragment f = AttachmentDialogShower.getFragment(id);

        Log.d("open.fragment", f + "");

        // The id cannot be resolved to a screen here, so a short toast with the id is shown and
        // the user stays on this screen.
        if (f == null) {

            Toast.makeText(this.getActivity(), "uri not supported '" + id + "'", Toast.LENGTH_SHORT).show();

        } else {

            this.getActivity().getCustomFragmentManager().add(f);

        }
    }

    public void showProgress() {
        if (this.progress.getVisibility() != View.VISIBLE) {
            this.progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (this.progress.getVisibility() != View.GONE) {
            this.progress.setVisibility(View.GONE);
        }
    }

    public void showPlaceHolder() {
        if (this.placeHolder.getVisibility() != View.VISIBLE) {
            this.placeHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceHolder() {
        if (this.placeHolder.getVisibility() != View.GONE) {
            this.placeHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return "Specialist View";
    }
}
