package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.TabGroupModel;

/**
 * The tab group view.
 *
 */
public class ModelTabGroupView extends FrameLayout {

    /**
     * Constructs a tab group view.
     *
     * @param context the context.
     */
    public ModelTabGroupView(Context context) {
        // Only the code constructor exists, so this view can be built in code but not inflated
        // from XML.
        super(context);
    }

    /**
     * Reads a tab group model and applies it information to this tab group.
     *
     * @param m the model.
     * @return this tab group.
     */
    public ModelTabGroupView from(TabGroupModel m) {
        return this;
    }

}
