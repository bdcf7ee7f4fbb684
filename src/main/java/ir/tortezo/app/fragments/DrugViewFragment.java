/*
 * Shows one drug's details. The id from the fragment arguments is appended to a drug URL and
 * requested with a session token. The reply is parsed into a Drug and handed to the layout's
 * DrugView, and the action bar title changes to the drug's name. The back icon in the action bar
 * removes the fragment.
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
import ir.tortezo.app.models.Drug;
import ir.tortezo.app.views.DrugView;
import ir.tortezo.app.views.TitleBar;

import java.net.HttpURLConnection;

public class DrugViewFragment extends Fragment {

    /**
     * Read from the "id" argument in onCreate, which runs before onCreateView issues the request.
     * If the argument is absent this stays null, and string concatenation makes the URL end in the
     * text null.
     */
    private String id = null;
    private SimpleActionBar actionBar;
    private TitleBar titleBar = null;
    private DrugView drugView = null;

    public DrugViewFragment(Bundle args) {
        super(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id = getArguments().getString("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_drug_view, container, false);
        drugView = (DrugView) v.findViewById(R.id.drug_view);
        get();
        actionBar = new SimpleActionBar(getActivity(), true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مشخصات دارو");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);
        return v;
    }

    public void get() {
        // The URL is Config.drug() followed directly by the id, with no separator added here.
        Getter g = new Getter(Config.drug() + this.id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                // Sent as POST, with the session token attached to the connection before the
                // request goes out.
                connection.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(connection);
                connection.setDoInput(true);
                connection.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase json) {
                // A parse failure is printed, and the screen keeps the title set in onCreateView
                // and its unfilled drug view.
                try {
                    Drug d = new Drug();
                    d.parseBinary(json);
                    setDrug(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        g.get();

    }

    public void setDrug(Drug drug) {
        // Both the title and the view are updated from the same parsed Drug, so they always show
        // the same drug.
        actionBar.setTitle(drug.getName());
        drugView.setDrug(drug);
    }


    @Override
    public String getTitle() {
        return "Drug View";
    }
}
