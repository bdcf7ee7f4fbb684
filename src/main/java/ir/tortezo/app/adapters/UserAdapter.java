/*
 * Shows a list of users with each row a ContactListItem filled from its User; tapping a row starts
 * an activity carrying that user's userId in the "user_id" extra.
 */
package ir.tortezo.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.tortezo.app.models.User;
import ir.tortezo.app.views.ContactListItem;

import java.util.List;

public class UserAdapter extends ArrayAdapter<User> {

    public UserAdapter(Context context, List<User> users) {
        // Layout resource 0 is passed because getView builds its own row view and never inflates
        // one.
        super(context, 0, users);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final User user = getItem(position);
        // A new row view is created on every call.
        ContactListItem item = new ContactListItem(getContext());
        item.setUser(user);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(getContext(), null);
                // The user is captured at bind time, so the tap sends the id of the user shown in
                // this row.
                callIntent.putExtra("user_id", user.userId);
                getContext().startActivity(callIntent);
            }
        });
        return item;
    }
}
