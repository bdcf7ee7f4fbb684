/*
 * Base for RecyclerView adapters that keeps the item click and long-click listeners and an
 * animation flag but never uses them itself; subclasses read them through the getters while
 * binding rows. Both listener interfaces receive the adapter, the item and its position, and the
 * long-click result tells whether the event was consumed.
 */
package ir.tortezo.app.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /* Click callbacks */
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    /**
     * Starts enabled; subclasses pass the current value to their row views when binding.
     */
    private boolean animationEnabled = true;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return clickListener;
    }

    public void setOnItemLonClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return longClickListener;
    }


    public void disableAnimation() {
        animationEnabled = false;
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(RecyclerView.Adapter<?> adapter, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, T item, int position);
    }
}
