/*
 * Loads one post and shows it. onCreate reads the id from the arguments, and onCreateView inflates
 * the layout, finds the PostView, starts get and installs an action bar whose back icon removes
 * the fragment. get sends a POST request with the session token. The parsed Post goes to setPost,
 * which sets the title, fills the PostView and wires its share button to a plain-text send intent.
 * Null results and parse failures are only logged, and the view stays unchanged.
 */
package ir.tortezo.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import ir.tortezo.app.models.Post;
import ir.tortezo.app.views.PostView;

import java.net.HttpURLConnection;

public class PostViewFragment extends Fragment {
    private PostView postView = null ;
    private SimpleActionBar actionBar ;
    /**
     * Set in onCreate from the arguments, so get relies on onCreate having run before
     * onCreateView.
     */
    String id = null ;

    public PostViewFragment(Bundle arguments) {
        super(arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.id = getArguments().getString("id");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_post_view, container, false);
        postView = ((PostView) v.findViewById(R.id.post_view));

        get();

        actionBar = new SimpleActionBar(getActivity(), true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("مطلب");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);
        return v;
    }

    public void share(String shareText) {
        // Any failure to start the send activity, such as no app handling the intent, is printed
        // and swallowed.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            getActivity().startActivity(sendIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void get() {
        // The address is the configured post base followed directly by the id, with no separator
        // added here.
        Getter getter = new Getter(Config.post() + id, new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                // The request is sent as POST with both input and output enabled, and the session
                // token is added the same way as for pages.
                connection.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(connection);
                connection.setDoInput(true);
                connection.setDoOutput(true);
            }

            @Override
            public void onComplete(BinaryBase result) {
                // A null result is logged and ignored, so the title and post view stay as they
                // were.
                if (result == null) {
                    Log.d("b", "" + result);
                    return ;
                }
                try {
                    Post post = new Post();
                    post.parseBinary(result);
                    setPost(post);

                } catch (Exception e) {
                    // A parse failure only prints the trace, and setPost is not called.
                    e.printStackTrace();
                }
            }
        });

        getter.get();
    }

    public void setPost(final Post post) {
        // Replaces the fixed title set in onCreateView with the post's own title.
        actionBar.setTitle(post.title);
        postView.setPost(post);
        postView.setShareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the title, a blank line, then the post link ending in the id. For
                // example, title "A" and id "post/42" give "A", an empty line, then the link ending
                // in "/content/post/42".
                share(post.title + "\n\nhttp://site.example/content/" + id);
            }
        });
    }

    @Override
    public String getTitle() {
        // A fixed label for the fragment, independent of the title shown in the action bar.
        return "Post View";
    }
}
