package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.tortezo.app.models.view.StackGroupModel;
import ir.tortezo.app.models.view.ViewModel;

/**
 * The stack group model view.
 */
public class ModelStackGroupView extends LinearLayout {

    /**
     * Creates a new model stack group.
     *
     * @param context the context.
     */
    public ModelStackGroupView(Context context) {
        super(context);
    }

    /**
     * Reads a stack group model and applies it's properties
     * to this stack group view.
     *
     * @param m the model.
     * @return this group view.
     */
    public ModelStackGroupView from(StackGroupModel m) {

        // -1 means no gravity is set
        int gravity = m.getAndroidGravity();
        if(gravity != -1) {
            setGravity(gravity);
        }

        // Any model that is not horizontal is laid out vertically.
        boolean isHorizontal = m.isHorizontal();
        if (isHorizontal) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }

        int size = m.getChildCount();

        for(int i=0; i < size; i++) {
            ViewModel vm = m.getChildAt(i);
            View v = vm.createView(getContext());

            ViewGroup.MarginLayoutParams lp = vm.createLayoutParams();

            // The model params are copied into LinearLayout params so width, height and margins
            // apply and a per-child gravity can be added.
            LinearLayout.LayoutParams p = new LayoutParams(lp.width, lp.height);

            p.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);

            // -1 leaves the child's gravity unset, so the layout's own gravity applies.
            int parentGravity = vm.getAndroidParentGravity();
            if(parentGravity != -1) {
                p.gravity = parentGravity;
            }

            v.setLayoutParams(p);


            addView(v);
        }
        return this;
    }

}
