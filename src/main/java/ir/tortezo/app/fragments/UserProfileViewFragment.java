/*
 * Shows a user profile whose user is resolved in the constructor from the "id" argument.
 * onCreateView puts the user's name and a chat menu item in the title bar. It also sets an action
 * bar whose icon opens the drawer of the hosting activity.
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
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.User;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.TitleBar;

import java.util.Objects;

public class UserProfileViewFragment extends Fragment {
    private User user = null;
    private boolean isFromChat = false;

    TitleBar titleBar = null;

    public UserProfileViewFragment(Bundle b) {
        super(b);
        // Read from the bundle, false when the key is absent.
        this.isFromChat = b.getBoolean("fromChat", false);
        // "id" ends in the decimal user id, e.g. "user/12". A missing or malformed value, or a user
        // not in the registry, throws, so getFragment gives no fragment for the link.
        this.user = Objects.requireNonNull(User.getByUserId(Integer.parseInt(b.getString("id").replaceFirst(".*/", ""))));
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_user_profile_view, container, false);

        this.titleBar = (TitleBar) v.findViewById(R.id.title_bar);

        // user cannot be null here, since the constructor rejects a missing user.
        this.titleBar.setTitle(this.user.getName());

        this.titleBar.addMenuItem(new MenuItem(R.mipmap.tortezo_chat_icon));

        this.titleBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int position) {

            }
        });

        SimpleActionBar bar = new SimpleActionBar(getActivity(), true);
        bar.setTitle("نمایش ربات");
        bar.setIconResource(R.mipmap.ic_menu);
        bar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a MainActivity; any other activity throws
                // ClassCastException here.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.openDrawer();
            }
        });
        this.setActionBar(bar);

        return v;
    }
}
