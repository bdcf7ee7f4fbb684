/*
 * Lists the app's tools in a vertical RecyclerView. initTools builds two Tool entries, each an
 * anonymous subclass whose onClick pushes a fragment, and passes them to Adapter. ToolViewHolder
 * fills title, description, link text and icon from a Tool and routes taps on the whole row to
 * that Tool's onClick. The action bar's back icon removes this fragment.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;

import java.util.ArrayList;

public class ToolsFragment extends Fragment {

    private RecyclerView list;

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_tools, null, false);

        this.list = (RecyclerView) v.findViewById(R.id.list);

        SimpleActionBar bar = new SimpleActionBar(getActivity(), true);
        bar.setIconResource(R.mipmap.ic_arrow_right);
        bar.setTitle("ابزارها");
        bar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelf();
            }
        });

        this.setActionBar(bar);

        // initTools needs list, which is found above.
        this.initTools();

        return v;
    }

    public void initTools() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.list.setLayoutManager(layoutManager);

        // Order in this list sets display order, and the first entry gets the big layout.
        ArrayList<Tool> tools = new ArrayList<>();

        Tool digitalDiagnosis = new Tool() {
            @Override
            public void onClick(View v) {
                openFragment(new DigitalDiagnosisFragment());
            }
        }
                .setTitle("تشخیص بیماری")
                .setDesc("\u064eعلائم خود را بررسی کنید")
                .setLink("شروع")
                .setIcon(R.mipmap.ic_tools);

        Tool listTest = new Tool() {
            @Override
            public void onClick(View v) {
                openFragment(new ListTestFragment());
            }
        }.setTitle("تفسیر آزمایش")
                .setDesc("آزمایش های خود را تفسیر کنید")
                .setLink("شروع")
                .setIcon(R.mipmap.ic_flask);

        tools.add(digitalDiagnosis);
        tools.add(listTest);

        Adapter adapter = new Adapter(tools);

        this.list.setAdapter(adapter);
    }

    /**
     * Pushes the fragment onto this fragment's manager, on top of the tools list.
     */
    public void openFragment(Fragment fragment) {
        this.getFragmentManager().add(fragment);
    }

    public static final class Adapter extends RecyclerView.Adapter<ToolViewHolder> {

        private ArrayList<Tool> tools;

        public Adapter(ArrayList<Tool> tools) {
            this.tools = tools;
        }

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0, which is position 0, uses tool_item_big; types 1 and above use
            // tool_item. The item is inflated without a parent, so it has no layout params until
            // ToolViewHolder sets them.
            return new ToolViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate((viewType == 0 ? R.layout.tool_item_big : R.layout.tool_item), null, true));
        }

        @Override
        public void onBindViewHolder(ToolViewHolder holder, int position) {
            holder.init(this.tools.get(position));
        }

        @Override
        public int getItemCount() {
            return this.tools.size();
        }

        // Each position gets its own view type so that only the first item uses the big layout
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    public static final class ToolViewHolder extends RecyclerView.ViewHolder {
        View view = null;
        TextView title;
        TextView desc;
        TextView link;
        ImageView icon;

        public ToolViewHolder(View v) {
            super(v);

            this.view = v;
            // Rows span the list width and wrap their height. These params are needed because the
            // view was inflated with no parent.
            this.view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            this.title = (TextView) v.findViewById(R.id.title);
            this.desc = (TextView) v.findViewById(R.id.desc);
            this.link = (TextView) v.findViewById(R.id.link);
            this.icon = (ImageView) v.findViewById(R.id.icon);
        }

        public void init(Tool tool) {
            // A new listener is set on every bind, replacing the previous one, so a recycled row
            // always forwards taps to the Tool it now shows.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tool.onClick(v);
                }
            });

            this.title.setText(tool.getTitle());
            this.desc.setText(tool.getDesc());
            this.link.setText(tool.getLink());
            this.icon.setImageResource(tool.getIcon());
        }
    }

    /**
     * Holds one tool's texts and icon resource; subclasses override onClick for the action, and
     * the default does nothing. Setters return this so an entry can be built in one chained
     * expression, and icon stays 0 until setIcon is called.
     */
    public static class Tool {
        private String title = null;
        private String desc = null;
        private String link = null;
        private int icon = 0;

        public Tool() {

        }

        public void onClick(View v) {

        }

        public Tool setTitle(String title) {
            this.title = title;
            return this;
        }

        public Tool setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Tool setIcon(int drawable) {
            this.icon = drawable;
            return this;
        }

        public Tool setLink(String link) {
            this.link = link;
            return this;
        }

        public String getTitle() {
            return this.title;
        }

        public String getLink() {
            return this.link;
        }

        public String getDesc() {
            return this.desc;
        }

        public int getIcon() {
            return this.icon;
        }
    }
}
