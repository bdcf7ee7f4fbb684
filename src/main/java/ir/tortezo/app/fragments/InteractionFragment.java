/*
 * Lets the user pick services, diseases and drugs and checks them against each other on the
 * server. Typing two or more characters runs a search whose results fill the autocomplete
 * dropdown, and picking one adds a removable chip and records it in toChecks. The find button
 * posts the chosen ids grouped by type. The reply is parsed into Interaction and Model objects and
 * shown in a RecyclerView with a severity, two titles and an optional properties dialog. One hint
 * panel switches between a usage hint and a no-result message, and the progress view covers the
 * find request.
 */
package ir.tortezo.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpJsonListener;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.LabeledDetailItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionFragment extends Fragment {

    /**
     * Delay handed to postDelayed by postSearch before a queued search runs.
     */
    private static final long SEARCH_DELAY = 300;
    private RecyclerView list = null;
    private AutoCompleteTextView input = null;
    private Adapter adapter = null;
    /**
     * Holds one chip per selected entry, newest at index 0.
     */
    private LinearLayout itemsHolder = null;
    private Button findBtn = null;
    /**
     * Shown only while a find request is in flight.
     */
    private View progress = null;
    private View placeHolder = null;
    /**
     * Selected entries, newest first, kept in step with the chips in itemsHolder. find() builds
     * its request body from this list.
     */
    private ArrayList<ToCheck> toChecks = new ArrayList<ToCheck>();
    /**
     * The search last queued by postSearch, kept so that a newer call can cancel it.
     */
    private Runnable searchRunnable = null;
    /**
     * Shared by the usage hint and the no-result message. Each caller sets its own text.
     */
    private TextView hintPanel = null;

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_interaction, null, false);
        hintPanel = (TextView) v.findViewById(R.id.hintPanel);
        list = (RecyclerView) v.findViewById(R.id.list);
        input = (AutoCompleteTextView) v.findViewById(R.id.input);
        // With threshold 2, both the dropdown and the text watcher below wait for two characters.
        input.setThreshold(2);
        itemsHolder = (LinearLayout) v.findViewById(R.id.itemsHolder);
        findBtn = (Button) v.findViewById(R.id.findBtn);
        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                find();
            }
        });
        progress = v.findViewById(R.id.pr);
        placeHolder = v.findViewById(R.id.ph);
        SimpleActionBar ab = new SimpleActionBar(getActivity(), true);
        ab.setIconResource(R.mipmap.ic_arrow_right);
        ab.setTitle("تداخلات");
        ab.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(ab);
        input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds ToCheck items, so the clicked row is the entry itself.
                // Clearing the text afterwards readies the field for the next search.
                ToCheck t = (ToCheck) parent.getItemAtPosition(position);
                addItem(t);
                input.setText("");
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured before trimming, so "a " (length 2) passes and searches for
                // "a". Each qualifying keystroke calls search directly rather than going through
                // postSearch.
                if (input.getThreshold() <= s.length()) {
                    search(s.toString().trim());
                }
            }
        });
        // The panel shows the usage hint until a find returns results.
        showHint();
        return v;
    }

    /**
     * Copies the varargs into a fresh list and installs a new adapter. The list overload below
     * does the same without copying.
     */
    public void initAdapter(ToCheck... items) {
        ArrayList<ToCheck> tc = new ArrayList<ToCheck>();
        for (ToCheck t : items) {
            tc.add(t);
        }
        adapter = new Adapter(tc);
        input.setAdapter(adapter);
    }

    public void postSearch(final String query) {
        // Each call cancels the runnable queued by the previous call, so only the last of several
        // quick calls reaches search().
        if (searchRunnable != null) {
            App.app.looper().removeCallbacks(searchRunnable);
            searchRunnable = null;
        }
        App.app.looper().postDelayed(searchRunnable = new Runnable() {
            @Override
            public void run() {
                search(query);
            }
        }, SEARCH_DELAY);
    }

    public void search(String query) {
        // The query goes into the URL built by Config.interactionSearch, and the JSON reply is
        // handled in onComplete.
        Getter getter = new Getter(Config.interactionSearch(query), new HttpJsonListener() {
            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                SessionUtils.get().addToken(connection);
                super.onSetHeader(connection);
            }

            @Override
            public void onComplete(JSONObject json) {
                try {
                    // An error reply leaves the current suggestions in place.
                    if (json.has("error")) {
                        return;
                    }
                    ArrayList<ToCheck> items = new ArrayList<ToCheck>();
                    // A reply without items installs an empty adapter. Each item needs title, id
                    // and type strings; a missing one throws, the empty catch swallows it, and the
                    // old adapter stays.
                    if (json.has("items")) {
                        JSONArray arr = json.getJSONArray("items");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject j = arr.getJSONObject(i);
                            ToCheck item = new ToCheck(j.getString("title"), j.getString("id"), j.getString("type"));
                            items.add(item);
                        }
                    }
                    // This resolves to the ArrayList overload, so the built list becomes the
                    // adapter's backing list.
                    initAdapter(items);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int code, InputStream data) {
                Log.d("InteractionFragment", "code = " + code);
                super.onError(code, data);
            }
        });
        getter.get();
    }

    /**
     * A new adapter is created for each search instead of updating the old one, so its filter
     * always reports the latest server result.
     */
    public void initAdapter(ArrayList<ToCheck> items) {
        adapter = new Adapter(items);
        input.setAdapter(adapter);
    }

    public void initInteractions(ArrayList<Interaction> items) {
        // Null or empty input becomes an empty list so the adapter can call size(), and the panel
        // switches to the no-result text. Otherwise the panel is hidden so the list shows.
        if (items == null || items.size() == 0) {
            items = new ArrayList<Interaction>();
            showNoResult();
        } else {
            hideHintPanel();
        }
        InteractionAdapter adapter = new InteractionAdapter(items);
        // A new layout manager and adapter are set on every call, replacing any earlier result
        // list.
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(lm);
        list.setAdapter(adapter);
    }

    public void find() {
        // Progress and placeholder are cleared and the keyboard hidden before the empty check, so
        // this happens even when nothing is sent.
        hideProgress();
        hidePlaceHolder();
        Utils.hideKeyboard(getWindow());
        if (toChecks == null || toChecks.size() == 0) {
            Toast.makeText(getActivity(), "add list one item should be selected for checking", Toast.LENGTH_SHORT).show();
            return;
        }
        input.setText("");
        // Final because onPostData reads it later from inside the listener.
        final JSONObject obj = new JSONObject();
        for (ToCheck t : toChecks) {
            String type = null;
            // Types match case-insensitively, and any other type is logged as null and skipped.
            // For example, adding drug 5, then disease 9, then drug 7 gives toChecks [7, 9, 5] and
            // a body with drugIds ["7","5"] and diseaseIds ["9"]; each array keeps newest-first
            // order.
            if (t.getType().equalsIgnoreCase("service")) {
                type = "serviceIds";
            } else if (t.getType().equalsIgnoreCase("disease")) {
                type = "diseaseIds";
            } else if (t.getType().equalsIgnoreCase("drug")) {
                type = "drugIds";
            }
            Log.d("InteractionFragment", "t = " + type);
            if (type == null) {
                continue;
            }
            try {
                JSONArray arr = null;
                // Reuses the array for a type already seen, so all ids of one type land in one
                // array.
                if (obj.has(type)) {
                    arr = obj.getJSONArray(type);
                }
                if (arr == null) {
                    arr = new JSONArray();
                    obj.put(type, arr);
                }
                arr.put(t.getId());
            } catch (Exception e) {

            }
        }
        Getter getter = new Getter(Config.interactionFind(), new HttpJsonListener() {
            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                SessionUtils.get().addToken(connection);
                // HttpURLConnection needs setDoOutput(true) before a request body can be written.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                super.onSetHeader(connection);
            }

            @Override
            public void onStart() {
                // Progress is shown here and hidden in both onComplete and onError.
                showProgress();
                super.onStart();
            }


            @Override
            public byte[] onPostData() {
                // String.getBytes() encodes with the platform default charset.
                return obj.toString().getBytes();
            }

            @Override
            public void onComplete(JSONObject json) {
                hideProgress();
                Log.d("InteractionFragment", "json = " + json);
                try {
                    ArrayList<Interaction> items = null;
                    // A reply without items passes null, which initInteractions treats as no
                    // result. A parse failure is printed and leaves the previous list and panel
                    // unchanged.
                    if (json.has("items")) {
                        items = Interaction.parseJSONArray(json.getJSONArray("items"));
                    }
                    initInteractions(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream data) {
                hideProgress();
                super.onError(code, data);
            }
        });

        getter.get();
    }

    public void addItem(final ToCheck tc) {
        // contains relies on equals, which ToCheck does not override, so only the same instance is
        // rejected. A later search creates new objects, so picking the same title again adds a
        // second chip.
        if (toChecks.contains(tc)) {
            return;
        }
        // Inserted at the front to match the chip added at index 0 below.
        toChecks.add(0, tc);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.interaction_tocheck_item, null, false);
        // The tag lets remove() find this chip with findViewWithTag.
        v.setTag(tc);
        // Margins are 8dp horizontally and 4dp vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) Utils.dp(8);
        int ymargin = (int) Utils.dp(4);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = ymargin;
        params.bottomMargin = ymargin;
        v.setLayoutParams(params);
        v.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(tc);
            }
        });
        TextView tv = (TextView) v.findViewById(R.id.txt);
        tv.setText(tc.toString());
        Animation anm = AnimationUtils.loadAnimation(getActivity(), R.anim.grid_item_anim);
        v.setAnimation(anm);
        itemsHolder.addView(v, 0);
        // The button is enabled once at least one chip exists.
        findBtn.setEnabled(itemsHolder.getChildCount() > 0);

    }

    private void remove(ToCheck tc) {
        toChecks.remove(tc);
        // Matches the tag set in addItem. If no chip is found, only the list entry is removed.
        View v = itemsHolder.findViewWithTag(tc);
        if (v != null) {
            itemsHolder.removeView(v);
        }
        findBtn.setEnabled(itemsHolder.getChildCount() > 0);
        // Earlier results are replaced by an empty list and the usage hint returns, even when
        // other entries are still selected.
        InteractionAdapter adapter = new InteractionAdapter(new ArrayList<Interaction>());
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(lm);
        list.setAdapter(adapter);
        showHint();
    }

    public void showHint() {
        // Sets the text before ensuring visibility, because showNoResult may have left the panel
        // showing its own message.
        hintPanel.setText(R.string.interaction_panel_hint);
        if (hintPanel.getVisibility() != View.VISIBLE) {
            hintPanel.setVisibility(View.VISIBLE);
        }
    }

    public void hideHintPanel() {
        if (hintPanel.getVisibility() != View.GONE) {
            hintPanel.setVisibility(View.GONE);
        }
    }

    public void showNoResult() {
        hintPanel.setText(R.string.interaction_panel_noresult);
        if (hintPanel.getVisibility() != View.VISIBLE) {
            hintPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Models without a uri are ignored. Otherwise the fragment that AttachmentDialogShower picks
     * for the uri is added to the custom fragment manager. The context must be a FragmentActivity
     * or the cast throws, and a null fragment adds nothing.
     */
    public static void openModel(Context ctx, Interaction.Model model) {
        if (model.getUri() == null) {
            return;
        }
        Fragment f = AttachmentDialogShower.getFragment(model.getUri());
        if (f != null) {
            ((FragmentActivity) ctx).getCustomFragmentManager().add(f);
        }
    }

    public final static void showProperties(Activity ctx, final Interaction interaction) {
        // Nothing opens when properties are absent or empty, which matches the hidden more button.
        if (interaction.getProperties() == null || interaction.getProperties().size() == 0) {
            return;
        }
        Dialog d = new Dialog(ctx);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout holder = new LinearLayout(ctx);
        holder.setOrientation(LinearLayout.VERTICAL);
        // Adds one labeled row per property key, in HashMap iteration order rather than the
        // server's order. The rows scroll inside an untitled dialog, and the context must be an
        // Activity for the caller's cast.
        for (String k : interaction.getProperties().keySet()) {
            LabeledDetailItem item = new LabeledDetailItem(ctx);
            String v = interaction.getProperties().get(k);
            item.setLabel(k);
            item.addText(v);
            holder.addView(item);
        }
        ScrollView sv = new ScrollView(ctx);
        sv.addView(holder);
        d.setContentView(sv);
        d.show();
    }

    /**
     * Binds one interaction row. init runs again each time the row is recycled for another
     * position.
     */
    public static final class InteractionHolder extends RecyclerView.ViewHolder {

        private TextView severity = null;
        private TextView aModel = null;
        private TextView bModel = null;
        private TextView more = null;

        public InteractionHolder(View itemView) {
            super(itemView);
            // The item is inflated without a parent, so the holder supplies RecyclerView layout
            // params itself.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            severity = (TextView) itemView.findViewById(R.id.severity);
            aModel = (TextView) itemView.findViewById(R.id.model_a);
            bModel = (TextView) itemView.findViewById(R.id.model_b);
            more = (TextView) itemView.findViewById(R.id.more);
        }

        public void init(final Interaction interaction) {
            // The int severity is shown as text, so 3 becomes "3".
            severity.setText("" + interaction.getSeverity());
            // Titles and click handlers are set only when there are exactly two models. The else
            // branch clears text and listeners left from a recycled row.
            if (interaction.getModels() != null && interaction.getModels().size() == 2) {
                final Interaction.Model first = interaction.getModels().get(0);
                final Interaction.Model second = interaction.getModels().get(1);
                aModel.setText(first.getTitle());
                bModel.setText(second.getTitle());
                aModel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InteractionFragment.openModel(v.getContext(), first);
                    }
                });
                bModel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InteractionFragment.openModel(v.getContext(), second);
                    }
                });
            } else {
                aModel.setText(null);
                bModel.setText(null);
                aModel.setOnClickListener(null);
                bModel.setOnClickListener(null);
            }
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionFragment.showProperties((Activity) v.getContext(), interaction);
                }
            });
            // The more button shows only when there is at least one property.
            more.setVisibility((interaction.getProperties() == null || interaction.getProperties().size() <= 0) ? View.GONE : View.VISIBLE);
        }
    }

    public static final class InteractionAdapter extends RecyclerView.Adapter<InteractionHolder> {
        /**
         * Every caller in this class passes a non-null list, since getItemCount calls size() on
         * it.
         */
        ArrayList<Interaction> interactions = null;

        public InteractionAdapter(ArrayList<Interaction> interactions) {
            this.interactions = interactions;
        }

        @Override
        public InteractionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with a null parent. InteractionHolder then sets the layout params.
            View v = inflater.inflate(R.layout.interaction_item, null, false);
            return new InteractionHolder(v);
        }


        @Override
        public void onBindViewHolder(InteractionHolder holder, int position) {
            holder.init(interactions.get(position));
        }

        @Override
        public int getItemCount() {
            return interactions.size();
        }
    }

    /**
     * One selectable search result. toString gives the text shown both in the dropdown row and on
     * the chip.
     */
    private static final class ToCheck {
        private String title = null;
        private String id = null;
        private String type = null;

        public ToCheck() {

        }

        public ToCheck(String title, String id, String type) {
            this.title = title;
            this.id = id;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            // Concatenation turns a null title into the text null instead of throwing.
            return "" + title;
        }
    }

    /**
     * An inner class because its constructor needs the fragment's activity. items is kept so the
     * filter can hand it back.
     */
    public class Adapter extends ArrayAdapter<ToCheck> {
        private ArrayList<ToCheck> items = null;

        public Adapter(ArrayList<ToCheck> items) {
            super(getActivity(), android.R.layout.simple_list_item_1, items);
            this.items = items;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Items are already filtered by the server search, so all of them are shown.
                    FilterResults filterResults = new FilterResults();
                    // A null constraint leaves values null and count 0.
                    if (constraint != null) {
                        filterResults.values = items;
                        filterResults.count = items.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Results are not copied back, because the adapter's own list already holds
                    // the server items; the adapter is only told to refresh.
                    notifyDataSetChanged();
                    notifyDataSetInvalidated();
                }
            };
            return filter;
        }
    }

    /**
     * Built from one entry of the find reply. Severity and models are required, and properties is
     * optional.
     */
    public static final class Interaction {
        private int severity = 0;
        private HashMap<String, String> properties = null;
        private ArrayList<Model> models = null;

        /**
         * Entries are parsed in order, and a bad entry throws and ends the whole parse.
         */
        public final static ArrayList<Interaction> parseJSONArray(JSONArray json) throws Exception {
            ArrayList<Interaction> list = new ArrayList<Interaction>();
            for (int i = 0; i < json.length(); i++) {
                Interaction j = parseJSONObject(json.getJSONObject(i));
                if (j != null) {
                    list.add(j);
                }
            }
            return list;
        }

        /**
         * A missing severity or models key makes getInt or getJSONArray throw. properties stays
         * null when its key is absent.
         */
        public final static Interaction parseJSONObject(JSONObject json) throws Exception {
            Interaction i = new Interaction();
            i.severity = json.getInt("severity");
            i.models = Model.parseJSONArray(json.getJSONArray("models"));
            if (json.has("properties")) {
                i.properties = new HashMap<String, String>();
                JSONObject properties = json.getJSONObject("properties");
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value becomes a string: the number 2 becomes "2", true becomes "true",
                    // and a nested object becomes its JSON text.
                    String value = properties.get(key) + "";
                    i.properties.put(key, value);
                }
            }
            return i;
        }

        public int getSeverity() {
            return severity;
        }

        public ArrayList<Model> getModels() {
            return models;
        }

        public HashMap<String, String> getProperties() {
            return properties;
        }

        /**
         * One party to an interaction. Its uri decides what openModel opens.
         */
        public static final class Model {
            private String type = null;
            private String uri = null;
            private String title = null;

            public final static ArrayList<Model> parseJSONArray(JSONArray json) throws Exception {
                ArrayList<Model> list = new ArrayList<Model>();
                for (int i = 0; i < json.length(); i++) {
                    Model j = parseJSONObject(json.getJSONObject(i));
                    if (j != null) {
                        list.add(j);
                    }
                }
                return list;
            }

            /**
             * type, uri and title are all read with getString, so a missing key throws and fails
             * the enclosing parse.
             */
            public final static Model parseJSONObject(JSONObject json) throws Exception {
                Model m = new Model();
                m.type = json.getString("type");
                m.uri = json.getString("uri");
                m.title = json.getString("title");
                return m;
            }

            public String getType() {
                return type;
            }

            public String getUri() {
                return uri;
            }

            public String getTitle() {
                return title;
            }
        }
    }

    /**
     * These show and hide helpers check the current visibility and change it only when it differs.
     */
    public void showProgress() {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progress.getVisibility() != View.GONE) {
            progress.setVisibility(View.GONE);
        }
    }

    public void showPlaceHolder() {
        if (placeHolder.getVisibility() != View.VISIBLE) {
            placeHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceHolder() {
        if (placeHolder.getVisibility() != View.GONE) {
            placeHolder.setVisibility(View.GONE);
        }
    }
}
