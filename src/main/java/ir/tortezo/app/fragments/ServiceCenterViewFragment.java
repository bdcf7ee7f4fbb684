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
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.ServiceCenter;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.LabeledDetailItem;
import ir.tortezo.app.views.PopupAlert;
import ir.tortezo.app.views.SpinnerProgress;
import ir.tortezo.app.views.TitleBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Detail screen for one service center fetched by id. The view swaps between a loading spinner, an
 * empty placeholder, a retry popup and the filled holder.
 */
public class ServiceCenterViewFragment extends Fragment {
    private SimpleActionBar actionBar;
    private TitleBar titleBar = null;
    private LinearLayout holder = null;
    private ServiceCenter serviceCenter = null;
    private String id = "1";
    private View frame = null;
    private PopupAlert errorAlert = null;
    private SpinnerProgress progress = null;
    private View placeHolder = null;

    public ServiceCenterViewFragment(Bundle arg) {
        super(arg);
        // String concatenation accepts any argument type. A missing "id" becomes the text "null",
        // which then ends up in the request URL.
        this.id = "" + arg.get("id");
        Log.d("ServiceCenterViewFragment","init");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_service_center_view, container, false);
        frame = v.findViewById(R.id.frame);
        titleBar = (TitleBar) v.findViewById(R.id.title_bar);
        holder = (LinearLayout) v.findViewById(R.id.holder);
        progress = (SpinnerProgress) v.findViewById(R.id.pr);
        placeHolder = v.findViewById(R.id.ph);
        get();
        actionBar = new SimpleActionBar(getActivity(),true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مرکز درمانی");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);
        return v;
    }
    /**
     * Resets the screen to the loading state and fetches again. The error popup's retry also calls
     * this, so it must tolerate repeated calls.
     */
    public void get(){
        hideError();
        showProgress();
        hidePlaceHolder();
        // The id is appended directly to the endpoint, with no separator or encoding added here.
        new Getter(Config.serviceCenter() + id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                conn.setRequestMethod("POST");
                // Every request carries the session token, so it depends on a logged-in session.
                SessionUtils.get(getActivity().getApplicationContext()).addToken(conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase b) {
                hideError();
                hideProgress();
                // An empty response is shown as "nothing found" (placeholder), not as a network
                // error.
                if(b == null){
                    showPlaceHolder();
                    Log.d("b", "" + b);
                }else {
                    Log.d("BinaryBase", "" + b);
                    // A parse failure shows the error popup, which offers a retry.
                    try {
                        ServiceCenter serviceCenter = new ServiceCenter();
                        serviceCenter.parseBinary(b);
                        setServiceCenter(serviceCenter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                }
            }

            @Override
            public void onError(int _e,final InputStream stream) {
                // The error body is drained and logged on a separate thread, so a slow read does
                // not hold up the UI changes below.
                new Thread() {
                    public void run() {
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                            String r;
                            while((r = bufferedReader.readLine()) != null){
                                Log.d("ServiceCenterViewFragment.error", "" +  r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                hideProgress();
                // 404 means the center does not exist, so it gets the placeholder. Every other
                // code offers a retry.
                if(_e == 404){
                    showPlaceHolder();
                }else{
                    showError();
                }
                super.onError(_e, stream);
            }
        }).get();
    }

    public void setServiceCenter(ServiceCenter serviceCenter){
        this.serviceCenter = serviceCenter;
        init();
    }

    public void showHolder() {
        if(holder.getVisibility() != View.VISIBLE) {
            holder.setVisibility(View.VISIBLE);
        }
    }
    public void hideHolder() {
        if(holder.getVisibility() != View.GONE) {
            holder.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a new content block to holder without clearing it, so each call adds another copy of
     * the rows. Does nothing when no center has been set.
     */
    public void init(){
        if(this.serviceCenter == null){
            return;
        }
        showHolder();
        titleBar.setTitle(this.serviceCenter.title);
        actionBar.setTitle(this.serviceCenter.title);
        LinearLayout content = new LinearLayout(getActivity());
        content.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT ));
        content.setPadding(0,0,0,(int)Utils.dp(30));
        content.setOrientation(LinearLayout.VERTICAL);
        // ADD description
        if(!TextUtils.isEmpty(this.serviceCenter.description)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceCenter.description).setLabel("توضیحات").setIconResource(R.mipmap.pill));
        }
        // ADD state id
        content.addView(new LabeledDetailItem(getActivity()).addText(TextUtils.getCityName(this.serviceCenter.stateId)).setLabel("استان").setIconResource(R.mipmap.pill));
        // ADD city name
        if(!TextUtils.isEmpty(this.serviceCenter.cityName)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceCenter.cityName).setLabel("شهر").setIconResource(R.mipmap.pill));
        }
        // ADD full address
        if(!TextUtils.isEmpty(this.serviceCenter.fullAddress)) {
        content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceCenter.fullAddress).setLabel("آدرس").setIconResource(R.mipmap.pill));
        }
        // ADD plack
        if(this.serviceCenter.plack != 0) {
            content.addView(new LabeledDetailItem(getActivity()).addText("" + this.serviceCenter.plack).setLabel("پلاک").setIconResource(R.mipmap.pill));
        }
        // ADD postal code
        if(!TextUtils.isEmpty(this.serviceCenter.postalCode)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceCenter.postalCode).setLabel("کد پستی").setIconResource(R.mipmap.pill));
        }
        // ADD phone number
        if(!TextUtils.isEmpty(this.serviceCenter.tellphone)) {
        content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceCenter.tellphone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The number is read when the row is clicked, from the center held at that
                    // moment.
                    String toBeDialed = ServiceCenterViewFragment.this.serviceCenter.tellphone;
                    // ACTION_DIAL only opens the dialer with the number filled in. It places no
                    // call and needs no call permission.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", toBeDialed, null));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setLabel("شماره تلفن").setIconResource(R.mipmap.pill));
        }

        // ADD services

        if(this.serviceCenter.services.size() > 0) {
            LabeledDetailItem item = new LabeledDetailItem(getActivity());
            item.setIconResource(R.mipmap.pill);
            item.setLabel("خدمات");
            // The loop variable is final so each anonymous listener captures its own attachment.
            for(final Attachment serviceAttachment : this.serviceCenter.services){
                item.addText(serviceAttachment.title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(serviceAttachment.id);
                    }
                });
            }
            content.addView(item);
        }

        // ADD specialist

        if(this.serviceCenter.specialists.size() > 0) {
            LabeledDetailItem item = new LabeledDetailItem(getActivity());
            item.setIconResource(R.mipmap.pill);
            item.setLabel("پزشکان");
            for(final Attachment specialistAttachment : this.serviceCenter.specialists){
                item.addText(specialistAttachment.title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(specialistAttachment.id);
                    }
                });
            }
            content.addView(item);
        }

        holder.addView(content);
    }

    public void showError() {
        if (this.errorAlert == null) {
            // The popup is built once and reused. Its click retries the whole fetch.
            this.errorAlert = PopupAlert.makeNetErrorAlert(getActivity()).onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    get();
                }
            });
        }
        this.errorAlert.show(this.frame);
    }

    public void hideError() {
        // Before the first error there is no popup to dismiss.
        if (this.errorAlert == null) {
            return;
        }
        this.errorAlert.dismiss();
    }

    /**
     * Resolves an attachment id to a screen. Ids with no matching fragment only show a toast
     * containing the id.
     */
    public void open(String s){
        Fragment fragment = AttachmentDialogShower.getFragment(s);
        Log.d("open.fragment","" + fragment);
        if(fragment == null){
            Toast.makeText(getActivity(), "uri not supported '" + s + "'", Toast.LENGTH_SHORT).show();
            return;
        }
        getActivity().getCustomFragmentManager().add(fragment);
    }

    public void showProgress() {
        // The visibility setters only change the view when the state actually differs.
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
        return "Service Center View";
    }
}
