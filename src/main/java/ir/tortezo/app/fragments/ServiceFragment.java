/*
 * Shows one service fetched by its id argument. onCreate reads the id; onCreateView binds the
 * ServiceView, starts get() and installs a back-arrow action bar; a successful response is parsed
 * into a Service and passed to setService. Unlike the center and provider screens, there is no
 * spinner, placeholder or error popup, and a failed parse is only printed.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.Service;
import ir.tortezo.app.views.ServiceView;
import ir.tortezo.app.views.TitleBar;

import java.net.HttpURLConnection;

public class ServiceFragment extends Fragment {

    private String id = null;
    private TitleBar titleBar = null;
    private ServiceView serviceView = null;
    private SimpleActionBar actionBar;

    public ServiceFragment(Bundle arg) {
        super(arg);
    }

    @Override
    protected void onCreate(Bundle arg){
        // get() appends this id to the request path, so onCreate must run before onCreateView. A
        // missing key leaves the field null.
        this.id = getArguments().getString("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_service_view, container, false);
        this.serviceView = (ServiceView) v.findViewById(R.id.service_view);
        get();
        actionBar = new SimpleActionBar(getActivity(),true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مشخصات خدمت");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);
        return v;
    }

    public void get(){
        // Sends a POST carrying the session token that SessionUtils adds, like the other detail
        // screens.
        new Getter(Config.service() + this.id,new HttpBinaryListener(){
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {

                conn.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(conn);
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase b) {
                // Any exception from parsing or display is caught and printed, so the view keeps
                // whatever it showed before.
                try {
                    Service service = new Service();
                    service.parseBinary(b);
                    setService(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).get();
    }

    /**
     * Replaces the fixed action-bar title with the service name, then hands the whole record to
     * ServiceView to render.
     */
    public void setService(Service service){
        actionBar.setTitle(service.getName());
        this.serviceView.setService(service);
    }

    @Override
    public String getTitle() {
        return "";
    }
}
