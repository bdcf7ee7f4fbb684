package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.LinkGroupModel;
import ir.tortezo.app.models.view.ViewModel;

/**
 * The link group view which contains a number of view models.
 *
 */
public class ModelLinkGroupView extends FrameLayout {

    /**
     * Constructs a link group view.
     *
     * @param context the context.
     */
    public ModelLinkGroupView(Context context) {
        super(context);
    }

    /**
     * Reads a link group model and puts these view models
     * into the this view.
     *
     * @param m the model.
     * @return this link group view.
     */
    public ModelLinkGroupView from(final LinkGroupModel m) {
        int size = m.getChildCount();

        for(int i=0; i<size; i++) {
            ViewModel vm = m.getChildAt(i);
            View v = vm.createView(getContext());
            addView(v);
        }

        // The whole group is one click target. The URI is read from the model at click time, and
        // the click is dropped when no global listener is registered.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModel.GlobalClickListener listener = ViewModel.getGlobalOnClickListener();
                if(listener != null) {
                    listener.onClick(v, m.getUri());
                }
            }
        });
        return this;
    }
}
