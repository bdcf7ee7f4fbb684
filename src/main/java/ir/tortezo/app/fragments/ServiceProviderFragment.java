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
import ir.tortezo.app.models.ServiceProvider;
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
 * Detail screen for one service provider. It uses the same loading, placeholder, error and holder
 * states as the center screen.
 */
public class ServiceProviderFragment extends Fragment {

    private SimpleActionBar actionBar;
    private TitleBar titleBar = null;
    private LinearLayout holder = null;
    private ServiceProvider serviceProvider = null;
    private String id = null;
    private PopupAlert errorAlert = null;
    private View frame = null;
    private SpinnerProgress progress = null;
    private View placeHolder = null;

    public ServiceProviderFragment(Bundle arg) {
        super(arg);
        // getString yields null for a missing id, which string concatenation in get() turns into
        // the text "null".
        this.id = arg.getString("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_service_provider_view, container, false);
        this.frame = v.findViewById(R.id.frame);
        this.titleBar = (TitleBar) v.findViewById(R.id.title_bar);
        this.holder = (LinearLayout) v.findViewById(R.id.holder);
        this.progress = (SpinnerProgress) v.findViewById(R.id.pr);
        this.placeHolder = v.findViewById(R.id.ph);
        get();
        actionBar = new SimpleActionBar(getActivity(),true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مرکز خدماتی");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);
        return v;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
        init();
    }

    /**
     * Also the retry action of the error popup. It clears the error and placeholder before showing
     * the spinner.
     */
    public void get() {
        hideError();
        showProgress();
        hidePlaceHolder();
        new Getter(Config.serviceProvider() + id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                conn.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase b) {
                hideProgress();
                hideError();
                // An empty response counts as "not found", not as a failure.
                if(b == null){
                    showPlaceHolder();
                    Log.d("b", "" + b);
                }else {
                    Log.d("BinaryBase", "" + b);
                    // A parse failure shows the error popup, which offers a retry.
                    try {
                        ServiceProvider serviceProvider = new ServiceProvider();
                        serviceProvider.parseBinary(b);
                        setServiceProvider(serviceProvider);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError();
                    }
                }
            }

            @Override
            public void onError(int _e, InputStream stream) {
                hideProgress();
                // Only 404 shows the placeholder. Any other code offers a retry.
                if(_e == 404){
                    showPlaceHolder();
                }else{
                    showError();
                }
                super.onError(_e, stream);
            }
        }).get();
    }

    public void showHolder() {
        if(this.holder.getVisibility() != View.VISIBLE) {
            this.holder.setVisibility(View.VISIBLE);
        }
    }
    public void hideHolder() {
        if(this.holder.getVisibility() != View.GONE) {
            this.holder.setVisibility(View.GONE);
        }
    }


    /**
     * Each call appends another content block to holder. Does nothing until a provider is set.
     */
    public void init() {
        if(this.serviceProvider == null){
            return;
        }
        showHolder();
        this.titleBar.setTitle(this.serviceProvider.title);
        this.actionBar.setTitle(this.serviceProvider.title);
        this.titleBar.setIconResource(R.mipmap.pharmacy_active);

        LinearLayout content = new LinearLayout(getActivity());
        content.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT ));
        content.setPadding(0,0,0,(int)Utils.dp(30));
        content.setOrientation(LinearLayout.VERTICAL);
        // ADD description
        if(!TextUtils.isEmpty(this.serviceProvider.description)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceProvider.description).setLabel("توضیحات").setIconResource(R.mipmap.pill));
        }
        // ADD city name
        if(!TextUtils.isEmpty(this.serviceProvider.cityName)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceProvider.cityName).setLabel("شهر").setIconResource(R.mipmap.pill));
        }
        // ADD state id
        content.addView(new LabeledDetailItem(getActivity()).addText(TextUtils.getCityName(this.serviceProvider.stateId)).setLabel("استان").setIconResource(R.mipmap.pill));
        // ADD full address
        if(!TextUtils.isEmpty(this.serviceProvider.fullAddress)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceProvider.fullAddress).setLabel("آدرس").setIconResource(R.mipmap.pill));
        }
        // ADD plack
        if(this.serviceProvider.plack != 0) {
            content.addView(new LabeledDetailItem(getActivity()).addText("" + this.serviceProvider.plack).setLabel("پلاک").setIconResource(R.mipmap.pill));
        }
        if(!TextUtils.isEmpty(this.serviceProvider.tellphone)) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceProvider.tellphone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("ServiceProviderFragment","onClicked");
                        // The number is read at click time from the current provider.
                        String toBeDialed = ServiceProviderFragment.this.serviceProvider.tellphone;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", toBeDialed, null));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setLabel("شماره تلفن").setIconResource(R.mipmap.pill));
        }
        // ADD servicecenter
        if(this.serviceProvider.serviceCenter != null) {
            content.addView(new LabeledDetailItem(getActivity()).addText(this.serviceProvider.serviceCenter.title, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    open(ServiceProviderFragment.this.serviceProvider.serviceCenter.id);
                }
            }).setLabel("مرکز خدماتی").setIconResource(R.mipmap.pill));
        }
        this.holder.addView(content);
    }

    public void showError() {
        if (this.errorAlert == null) {
            // Built once and reused. Clicking it runs get() again.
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
        if (this.errorAlert == null) {
            return;
        }
        this.errorAlert.dismiss();
    }

    /**
     * Opens the screen registered for an attachment id, or shows a toast with the id when none
     * exists.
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

}
