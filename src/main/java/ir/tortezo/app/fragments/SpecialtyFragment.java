/*
 * Loads a specialty by the id from the fragment arguments and hands it to a SpecialtyView.
 * onCreate reads the id, and onCreateView inflates the layout and starts get(), which POSTs to the
 * specialty endpoint plus the id with the session token. A parsed Specialty goes to setSpecialty,
 * which puts its name in the action bar and fills the view. Exceptions from parsing or display are
 * printed and nothing else changes on screen.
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
import ir.tortezo.app.models.Specialty;
import ir.tortezo.app.views.SpecialtyView;
import ir.tortezo.app.views.TitleBar;

import java.net.HttpURLConnection;

public class SpecialtyFragment extends Fragment {

    private String id = null;
    private TitleBar titleBar = null;
    private SpecialtyView specialtyView = null;
    private SimpleActionBar actionBar;

    public SpecialtyFragment(Bundle b) {
        super(b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read in onCreate, so that must run before onCreateView, whose get() appends
        // the id to the URL.
        this.id = this.getArguments().getString("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_specialty_view, container, false);
        this.specialtyView = (SpecialtyView) v.findViewById(R.id.specialty_view);

        // Started before actionBar is assigned below; setSpecialty() writes to actionBar when the
        // response arrives.
        this.get();

        this.actionBar = new SimpleActionBar(getActivity(), true);
        this.actionBar.setIconResource(R.mipmap.ic_arrow_right);
        this.actionBar.setTitle("مشخصات تخصص");

        this.actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });

        this.setActionBar(this.actionBar);

        return v;
    }

    public void get() {
        Getter getter = new Getter(Config.specialty() + this.id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection c) throws Exception {
                c.setRequestMethod("POST");

                SessionUtils.get(getActivity().getApplicationContext()).addToken(c);

                c.setDoInput(true);
                c.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase data) {
                try {
                    Specialty specialty = new Specialty();
                    specialty.parseBinary(data);

                    setSpecialty(specialty);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getter.get();
    }

    /**
     * Needs onCreateView to have run, since actionBar and specialtyView are both assigned there.
     */
    public void setSpecialty(Specialty specialty) {
        this.actionBar.setTitle(specialty.getName());

        this.specialtyView.setSpecialty(specialty);
    }

    @Override
    public String getTitle() {
        return "";
    }
}
