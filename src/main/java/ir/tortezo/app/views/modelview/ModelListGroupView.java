package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.widget.LinearLayout;

import ir.tortezo.app.models.view.ListGroupModel;

/**
 * The list group model view.
 *
 */
public class ModelListGroupView extends LinearLayout {

    /**
     * Constructs a list group view.
     *
     * @param context the context.
     */
    public ModelListGroupView(Context context) {
        super(context);
        // Children stack top to bottom; this is set before from() is ever called.
        setOrientation(VERTICAL);
    }

    /**
     * Reads a list group model and applies it
     * attributes into this model view.
     *
     * @param m the model.
     * @return this model view.
     */
    public ModelListGroupView from(ListGroupModel m) {
        return this;
    }
}
