package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.CardGroupModel;
import ir.tortezo.app.models.view.ViewModel;

/**
 * The card group view which contains a number of view models.
 *
 */
public class ModelCardGroupView extends FrameLayout {

    /**
     * Constructs a card group view.
     *
     * @param context the context.
     */
    public ModelCardGroupView(Context context) {
        // Only the code constructor exists, so this view cannot be inflated from XML.
        super(context);
    }

    /**
     * Reads a card group model and puts these view models
     * into the this view.
     *
     * @param m the model.
     * @return this card group view.
     */
    public ModelCardGroupView from(CardGroupModel m) {
        int size = m.getChildCount();

        // Children are added in model order with default params; in a FrameLayout later children
        // draw over earlier ones.
        for(int i=0; i<size; i++) {
            ViewModel vm = m.getChildAt(i);
            View v = vm.createView(getContext());
            addView(v);
        }
        return this;
    }
}
