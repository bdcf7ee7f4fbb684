/*
 * Shows one disease. The id from the fragment arguments is appended to the disease endpoint, and
 * the POST reply is parsed into a Disease whose name becomes the action bar title and whose
 * details fill the DiseaseView. onCreate must run before onCreateView, because the request sent
 * there reads id.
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
import ir.tortezo.app.models.Disease;
import ir.tortezo.app.views.DiseaseView;
import ir.tortezo.app.views.TitleBar;

import java.net.HttpURLConnection;

public class DiseaseViewFragment extends Fragment {

    /**
     * Read from the "id" argument; if the argument is absent, string concatenation makes the URL
     * end in "null".
     */
    private String id = null;
    private TitleBar titleBar = null;
    private DiseaseView diseaseView = null;
    private SimpleActionBar actionBar;

    public DiseaseViewFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        id = getArguments().getString("id");
    }

    @Override
    protected View onCreateView(Bundle bundle, LayoutInflater inflater, ViewGroup group) {
        View v = inflater.inflate(R.layout.fragment_disease_view, group, false);
        diseaseView = (DiseaseView) v.findViewById(R.id.disease_view);
        get();
        actionBar = new SimpleActionBar(getActivity(), true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مشخصات بیماری");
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
        (new Getter(Config.disease() + id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection con) throws Exception {
                con.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(con);
                con.setDoInput(true);
                con.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase data) {
                try {
                    Disease disease = new Disease();
                    disease.parseBinary(data);
                    setDisease(disease);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        })).get();
    }

    /**
     * Sets the action bar title from the disease name and hands the whole model to DiseaseView.
     */
    public void setDisease(Disease disease) {
        actionBar.setTitle(disease.getName());
        diseaseView.setDisease(disease);
    }

    @Override
    public String getTitle() {
        return "Disease View";
    }
}
