package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ir.tortezo.app.models.view.SliderGroupModel;
import ir.tortezo.app.models.view.ViewModel;

import java.util.ArrayList;

/**
 * The slider group view which contains a number of view models
 * simultaneously paged by the pager view.
 *
 */
public class ModelSliderGroupView extends ViewPager {

    // hold current view.
    private View mCurrentView;

    /**
     * Constructs a slider group view.
     *
     * @param context the context.
     */
    public ModelSliderGroupView(Context context) {
        // Only the code constructor exists, so this pager cannot be inflated from XML.
        super(context);
    }

    /**
     * Reads a slider group model and applies it to this slider view.
     *
     * @param m the model.
     * @return this slider group view.
     */
    public ModelSliderGroupView from(SliderGroupModel m) {
        ArrayList<ViewModel> children = m.getChildren();

        // A model without children gives an empty list, so the adapter's clone and page count
        // never see null.
        if(children == null) {
            children = new ArrayList<>();
        }

        Adapter a = new Adapter(children);
        setAdapter(a);

        return this;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until a page becomes primary, the pager measures as a normal ViewPager.
        if(mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // the pager takes the height of the current page
        int height = 0;
        // An UNSPECIFIED height lets the page report its full height, which is then forced on the
        // pager as EXACTLY.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight();
        height = h > 0 ? h : 0;

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Measures current view.
     *
     * @param v the current view.
     */
    public void measureCurrentView(View v) {
        mCurrentView = v;
        // requestLayout leads to onMeasure, which resizes the pager to this view.
        requestLayout();
    }

    /**
     * Measures a given view and returns it's
     * measured height.
     *
     * @param v the view.
     * @return height of the measured view in pixels.
     */
    public int measureFragment(View v) {
        if (v == null)
            return 0;

        // A spec of 0 means UNSPECIFIED with size 0 on both sides, so this returns the view's
        // unconstrained height.
        v.measure(0, 0);

        return v.getMeasuredHeight();
    }

    /**
     * Adapter of slider group view which provides
     * view from container children models.
     */
    private class Adapter extends PagerAdapter {

        // hold views.
        private ArrayList<ViewModel> views = null;

        // hold current position.
        private int mCurrentPosition = -1;

        /**
         * Creates a new adapter with the given view models.
         *
         * @param views the views to be used.
         */
        public Adapter(ArrayList<ViewModel> views) {
            // The adapter keeps its own list, so later changes to the model's list do not change
            // the page count.
            this.views = (ArrayList<ViewModel>) views.clone();
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewModel vm = views.get(position);
            View v = vm.createView(container.getContext());
            v.setLayoutParams(vm.createLayoutParams());// required here!
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return object == view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // setPrimaryItem runs often for the same page, so the height is recomputed only when
            // the position changes. The measured view is a new instance built from the model, not
            // the page shown.
            if(position != mCurrentPosition) {
                ViewModel m = views.get(position);
                View v = m.createView(container.getContext());
                v.setLayoutParams(m.createLayoutParams());// required here!

                mCurrentPosition = position;
                measureCurrentView(v);
            }
        }
    }

}
