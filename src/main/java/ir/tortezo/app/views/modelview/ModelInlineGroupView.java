package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.models.view.InlineGroupModel;
import ir.tortezo.app.models.view.ViewModel;

/**
 * The inline group view which contains view models aligned
 * in an inline fashion.
 *
 */
public class ModelInlineGroupView extends ViewGroup {

    /**
     * Constructs an inline group view with the given context.
     *
     * @param context the context.
     */
    public ModelInlineGroupView(Context context) {
        // Only the code constructor exists, so this group cannot be inflated from XML.
        super(context);
    }

    /**
     * Reads an inline group model and set up children views.
     *
     * @param m the model.
     * @return this group view.
     */
    public ModelInlineGroupView from(InlineGroupModel m) {
        int size = m.getChildCount();

        // Each child view is built from its model with this view's context and appended in model
        // order.
        for(int i=0; i<size; i++) {
            ViewModel vm = m.getChildAt(i);
            View v = vm.createView(getContext());
            addView(v);
        }
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
