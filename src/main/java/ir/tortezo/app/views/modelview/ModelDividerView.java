package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.view.View;

import ir.tortezo.app.models.view.DividerViewModel;

/**
 * The divider model view.
 *
 */
public class ModelDividerView extends View {

    /**
     * Creates a new divider view.
     *
     * @param context the context to be used.
     */
    public ModelDividerView(Context context) {
        // Only the code constructor exists, so this view can be built in code but not inflated
        // from XML.
        super(context);
    }

    /**
     * Reads a given model and initializes the
     * view with the given model.
     *
     * @param m the model.
     * @return this divider view.
     */
    public ModelDividerView from(DividerViewModel m) {
        return this;
    }

}
