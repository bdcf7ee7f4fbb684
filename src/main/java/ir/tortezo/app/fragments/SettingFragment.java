/*
 * Settings screen whose view is just the inflated fragment_setting layout, with no data loading or
 * listeners; its title is the fixed text "Setting".
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;

public class SettingFragment extends Fragment {

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public String getTitle() {
        return "Setting";
    }
}
