package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import ir.tortezo.app.models.view.TableGroupModel;
import ir.tortezo.app.models.view.ViewModel;

import java.util.ArrayList;

/**
 * The table group view which contains a number of view models
 * and put them into a table layout view.
 *
 */
public class ModelTableGroupView extends TableLayout {

    /**
     * Constructs a table group view.
     *
     * @param context the context.
     */
    public ModelTableGroupView(Context context) {
        super(context);
    }

    /**
     * Reads the given model and applies it's information into this model.
     *
     * @param m the model.
     * @return this model view.
     */
    public ModelTableGroupView from(TableGroupModel m) {

        // -1 means no gravity is set
        int g = m.getAndroidGravity();
        if(g != -1) {
            setGravity(g);
        }

        Log.d("ModelTableGroupView", "g = " + g);

        ArrayList<TableGroupModel.TableRow> rows = m.getRows();

        int k=0;
        int size = m.getChildCount();
        // Children fill rows in order from a shared index k. Example: rows of 2 and 3 columns with
        // 4 children give children 0–1 to row one and 2–3 to row two. Extra cells stay empty, and
        // extra children are never added.
        for(TableGroupModel.TableRow row : rows) {

            TableRow tableRow = new TableRow(getContext());

            for(int i=0; i < row.cols() && k < size; i++) {
                ViewModel vm = m.getChildAt(k++);
                View v = vm.createView(getContext());

                ViewGroup.MarginLayoutParams lp = vm.createLayoutParams();

                TableRow.LayoutParams p;

                // A stretched column gets weight 1, so it takes a share of the row's leftover
                // width.
                if(row.isStretched(i)) {
                    p = new TableRow.LayoutParams(lp.width, lp.height, 1.0f);
                } else {
                    p = new TableRow.LayoutParams(lp.width, lp.height);
                }

                // The table gravity is applied to every cell as well.
                if(g != -1) {
                    p.gravity = g;
                }

                p.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);

                v.setLayoutParams(p);
                tableRow.addView(v);
            }

            addView(tableRow);
        }

        return this;
    }

}
