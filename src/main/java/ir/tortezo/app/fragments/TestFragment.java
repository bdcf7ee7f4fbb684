/*
 * Builds a view from a model tree instead of a layout. A vertical StackGroupModel matching its
 * parent's width holds one MapViewModel 200 dp tall. The view created from that group is appended
 * to the inflated LinearLayout. A listener on the group reacts as child views are created; its add
 * and remove callbacks do nothing.
 */
package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.models.view.MapViewModel;
import ir.tortezo.app.models.view.StackGroupModel;
import ir.tortezo.app.models.view.ViewGroupModel;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.views.modelview.ModelMapView;

public class TestFragment extends Fragment {
    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        // The root of fragment_text must be a LinearLayout for this cast; it is inflated without a
        // parent.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.fragment_text, null, false);

        StackGroupModel g = StackGroupModel.newVertical();
        g.setWidth(ViewModel.SIZE_MATCH, 0);

        g.setOnStateChangedListener(new ViewModel.OnStateChangedListener() {
            @Override
            public void onViewCreated(ViewModel viewModel, View view) {
                // Map views need their lifecycle started manually once created
                if (view instanceof ModelMapView) {
                    ModelMapView modelMapView = (ModelMapView) view;

                    // There is no saved state to pass, hence null, and onResume follows onCreate
                    // as in a normal start.
                    modelMapView.getOnHolderListener().onCreate(null);
                    modelMapView.getOnHolderListener().onResume();
                }
            }

            @Override
            public void onViewModelAdded(ViewGroupModel viewGroupModel, ViewModel viewModel) {

            }

            @Override
            public void onViewModelRemoved(ViewGroupModel viewGroupModel, ViewModel viewModel) {

            }
        });

        MapViewModel mapModel = new MapViewModel(54.300000, 34.400000);
        mapModel.setWidth(ViewModel.SIZE_MATCH, 0);
        mapModel.setHeight(ViewModel.SIZE_TYPE_DP, 200);

        // The map is added before createView, so it is part of the view tree built below.
        g.addChild(mapModel);


        v.addView(g.createView(this.getActivity()));

        return v;
    }

}
