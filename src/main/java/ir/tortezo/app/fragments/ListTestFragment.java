/*
 * Lists the available lab tests and opens one of them on tap. onCreateView builds the screen and
 * calls loadList. loadList fetches the list with the session token, parses its "tests" array into
 * LabTest objects and passes them to initAdapter. TestHolder binds each row, and its click handler
 * calls openTest, which pushes a LabTestFragment carrying the test id as "service_id". A failed
 * request shows the retry view, and tapping it calls loadList again.
 */
package ir.tortezo.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpJsonListener;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.BundleUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.LabTest;
import ir.tortezo.app.utils.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTestFragment extends Fragment {
    private RecyclerView list;
    private View progress = null;
    private View placeHolder = null;

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_list_tests, null, false);
        list = (RecyclerView) v.findViewById(R.id.list);
        progress = v.findViewById(R.id.pr);
        placeHolder = v.findViewById(R.id.ph);
        // Tapping the placeholder retries loading
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList();
            }
        });
        SimpleActionBar bar = new SimpleActionBar(getActivity(), true);
        bar.setIconResource(R.mipmap.ic_arrow_right);
        bar.setTitle("تفسیر آزمایش");
        bar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(bar);
        loadList();
        return v;
    }

    public void showProgress() {
        if (progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progress.getVisibility() != View.GONE)
            progress.setVisibility(View.GONE);
    }

    public void showPlaceHolder() {
        if (placeHolder.getVisibility() != View.VISIBLE)
            placeHolder.setVisibility(View.VISIBLE);
    }

    public void hidePlaceHolder() {
        if (placeHolder.getVisibility() != View.GONE)
            placeHolder.setVisibility(View.GONE);
    }

    public void loadList() {
        showProgress();
        hidePlaceHolder();
        Getter getter = new Getter(Config.listTests(), new HttpJsonListener() {
            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                super.onSetHeader(conn);
            }

            @Override
            public void onStart() {
                showProgress();
                super.onStart();
            }

            @Override
            public void onComplete(JSONObject json) {
                hideProgress();
                try {
                    // A reply with "error" returns here after the progress is hidden, which leaves
                    // the list unchanged and the retry view hidden.
                    if (json.has("error"))
                        return;
                    // A missing "tests" array or a parse failure throws, and the exception is only
                    // printed.
                    JSONArray testsArray = json.getJSONArray("tests");
                    ArrayList<LabTest> tests = LabTest.parseJSONArray(testsArray);
                    Log.d("ListTestFragment", "tests =  " + tests);
                    initAdapter(tests);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream data) {
                hideProgress();
                showPlaceHolder();
                super.onError(code, data);
            }
        });
        getter.get();
    }

    /**
     * Installs a new layout manager and adapter on each successful load, so a reload replaces the
     * previous rows.
     */
    public void initAdapter(ArrayList<LabTest> tests) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new Adapter(tests));
    }

    /**
     * Holds the list it was given and reads it directly for counts and binding.
     */
    public static final class Adapter extends RecyclerView.Adapter<TestHolder> {
        private ArrayList<LabTest> tests = null;

        public Adapter(ArrayList<LabTest> tests) {
            this.tests = tests;
        }

        @Override
        public TestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_test_item, null, true);
            return new TestHolder(v);
        }

        @Override
        public void onBindViewHolder(TestHolder holder, int position) {
            holder.init(tests.get(position));
        }

        @Override
        public int getItemCount() {
            return tests.size();
        }
    }

    /**
     * Casts ctx to the hosting FragmentActivity. The test id becomes the "service_id" that
     * LabTestFragment reads in its constructor.
     */
    public static void openTest(Context ctx, LabTest test) {
        Fragment f = new LabTestFragment(BundleUtils.create().put("service_id", test.getId()).bundle());
        ((FragmentActivity) ctx).getCustomFragmentManager().add(f);
    }

    public static final class TestHolder extends RecyclerView.ViewHolder {
        public TestHolder(View view) {
            super(view);
            this.view = view;
            // Forces full-width rows, since the item is inflated without a parent's layout params.
            view.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title = (TextView) view.findViewById(R.id.title);
            desc = (TextView) view.findViewById(R.id.desc);
        }

        private View view;
        private TextView title;
        private TextView desc;

        /**
         * Binds one test: its title, its description (shown only when not empty) and a tap handler
         * that opens the test.
         */
        public void init(final LabTest t) {
            title.setText(t.getTitle());
            if (TextUtils.isEmpty(t.getDescription())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
            }
            desc.setText(t.getDescription());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTest(v.getContext(), t);
                }
            });
        }
    }
}
