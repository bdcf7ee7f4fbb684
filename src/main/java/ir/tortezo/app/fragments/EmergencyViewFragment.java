/*
 * Inflates the emergency view layout with no data binding or action bar and reports "Emergency
 * View" as its title.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;

public class EmergencyViewFragment extends Fragment{

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_emergency_view, container, false);
        return v;
    }

    @Override
    public String getTitle() {
        return "Emergency View";
    }
}
