/*
 * Shows only the fixed text "Medical Records" in a TextView built in code, with no layout file or
 * data loading.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.tortezo.app.fm.Fragment;

public class MedicalRecordsFragment extends Fragment {
    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        TextView tv = new TextView(getActivity());
        tv.setText("Medical Records");
        return tv;
    }
}
