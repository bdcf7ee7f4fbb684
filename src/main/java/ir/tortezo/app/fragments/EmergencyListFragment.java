/*
 * Builds the emergency list screen with two action bars and swaps between them. The plain bar's
 * search item installs the search bar and opens the keyboard, and the search bar's back icon
 * restores the plain bar. The plain bar's back icon removes the fragment, and the inflated layout
 * is returned with no further setup.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.fm.SearchActionBar;
import ir.tortezo.app.fm.SimpleActionBar;

public class EmergencyListFragment extends Fragment {

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_emergency_list, container, false);
        // Both bars are final because each one's listener refers to the other. They are created up
        // front so that switching only reinstalls an existing object.
        final SimpleActionBar ab = new SimpleActionBar(getActivity(), true);
        final SearchActionBar sab = new SearchActionBar(getActivity(), true);
        ab.setIconResource(R.mipmap.ic_arrow_right);
        ab.setTitle("اورژانس");
        ab.addMenuItem(new MenuItem(R.mipmap.ic_search));
        ab.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int id) {
                // Any menu item on the plain bar triggers this, since the listener ignores which
                // item was clicked.
                setActionBar(sab);
                sab.showKeyaboard();
            }
        });
        ab.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(ab);


        // The search bar is configured after the plain bar is installed and appears only once the
        // search item is clicked.
        sab.setIconResource(R.mipmap.ic_arrow_right);
        sab.addMenuItem(new MenuItem(R.mipmap.ic_close));
        sab.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBar(ab);
            }
        });
        sab.setHint("جستجو");
        return v;
    }

    @Override
    public String getTitle() {
        return "Emergency List";
    }
}
