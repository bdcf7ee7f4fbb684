/*
 * A fragment page that inflates the about layout without attaching it to the container, and
 * reports "About" as its title.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;

public class AboutFragment extends Fragment {



    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_about, container, false);
    }


    @Override
    public String getTitle() {
        return "About";
    }



}
