package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.StackGroupModel;
import ir.tortezo.app.models.view.ViewModel;

import java.util.ArrayList;

/**
 * A cached stack view which applied on recycler view
 * to implement cached stack view.
 *
 */
public class ModelCachedStackGroupView extends RecyclerView {

    /**
     * Creates a new cached stack view.
     *
     * @param context the context.
     */
    public ModelCachedStackGroupView(Context context) {
        super(context);
    }

    /**
     * Reads a given model and applies it's information
     * into this cached stack view.
     *
     * @param m the model.
     */
    public ModelCachedStackGroupView from(StackGroupModel m) {
        // The orientation comes from the model; onCreateViewHolder reads it back from this manager
        // to size each item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), m.isVertical()? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);

        ArrayList<ViewModel> children = m.getChildren();

        // A model without children gives an empty list, so the adapter's clone and item count
        // never see null.
        if(children == null) {
            children = new ArrayList<>();
        }

        Adapter a = new Adapter(children);
        // onCreateViewHolder casts getLayoutManager() to LinearLayoutManager, so setting any other
        // manager on this view fails there.
        setLayoutManager(layoutManager);
        setAdapter(a);
        return this;
    }

    /**
     * View holder which recycles and caches the children view
     * of a cached stack group view.
     *
     *
     */
    public static class ModelViewHolder extends RecyclerView.ViewHolder {

        // hold container.
        private FrameLayout container = null;

        /**
         * Creates a new view holder.
         *
         * @param itemView the view.
         */
        public ModelViewHolder(View itemView) {
            super(itemView);
            // The item view must be a FrameLayout; onCreateViewHolder always creates one.
            container = (FrameLayout) itemView;
        }

        /**
         * initializes this view holder with
         * the give model.
         *
         * @param model the model to be used.
         */
        public void init(ViewModel model) {
            // A recycled holder still holds the previous model's view, so it is cleared first;
            // every bind builds a fresh child from the model.
            container.removeAllViews();

            View v = model.createView(container.getContext());
            v.setLayoutParams(model.createLayoutParams());
            container.addView(v);
        }


    }

    /**
     * The adapter which used to implement
     * the cached stack view.
     */
    private class Adapter extends RecyclerView.Adapter<ModelViewHolder> {

        // hold models.
        private ArrayList<ViewModel> models = new ArrayList<>();

        /**
         * Creates a new adapter.
         *
         * @param models the models to be used.
         */
        public Adapter(ArrayList<ViewModel> models) {
            // The adapter keeps its own list, so later changes to the model's list do not change
            // the item count the RecyclerView sees.
            this.models = (ArrayList<ViewModel>) models.clone();// this is for removing reference.
        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            FrameLayout container = new FrameLayout(c);

            LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
            boolean isVertical = lm.getOrientation() == LinearLayoutManager.VERTICAL;

            // Vertical lists make each item fill the width, horizontal lists let it wrap its
            // content; height always wraps content.
            int width = isVertical ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT, height = FrameLayout.LayoutParams.WRAP_CONTENT;

            container.setLayoutParams(new LayoutParams(width, height));
            return new ModelViewHolder(container);
        }

        @Override
        public void onBindViewHolder(ModelViewHolder holder, int position) {
            holder.init(models.get(position));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

}
