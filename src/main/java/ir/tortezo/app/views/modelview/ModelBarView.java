package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.BarViewModel;

/**
 * The bar model view.
 *
 */
public class ModelBarView extends FrameLayout {

    /**
     * Constructs a bar model view.
     *
     * @param context the context.
     */
    public ModelBarView(Context context) {
        // Only the code constructor exists, so this view can be built in code but not inflated
        // from XML.
        super(context);
    }

    /**
     * initializes this bar view with
     * the give model.
     *
     * @param m the model.
     * @return this bar view.
     */
    public ModelBarView from(BarViewModel m) {
        // Returns this view so the call can be chained after the constructor.
        return this;
    }

}
