/*
 * Feeds a RecyclerView with search results of two kinds, section headers (ContentSearchPerma) and
 * regular rows (ViewResultItem), drawn with ContentSearchAdapter's PermaView,
 * ContentSearchItemView and holders. getItemViewType picks a code from the item's class,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts holder and item back,
 * so these must agree. Click and long-click listeners come from BaseAdapter. The add and remove
 * methods change the backing list and call notifyDataSetChanged unless told not to.
 */
package ir.tortezo.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.models.search.ResultItem;
import ir.tortezo.app.models.search.ResultItem.ContentSearchPerma;
import ir.tortezo.app.models.search.ViewResultItem;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.ContentSearchItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HealthCenterSearchAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_PERMA = 2;

    private Context ctx = null;
    /**
     * Never null after construction; a list passed in is stored without a copy, so later changes
     * here also reach the caller's list.
     */
    private List<ResultItem> items = null;

    public HealthCenterSearchAdapter(Context ctx) {
        this(ctx, null);
    }

    public HealthCenterSearchAdapter(Context ctx, ArrayList<ResultItem> items) {
        this.ctx = ctx;
        // A null list becomes a new empty ArrayList.
        this.items = items == null ? new ArrayList<ResultItem>() : items;
    }

    protected Context getContext() {
        return ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ContentSearchAdapter.ContentSearchViewHolder(new ContentSearchItemView(getContext()));
        } else {
            return new ContentSearchAdapter.PermaHolder(new ContentSearchAdapter.PermaView(getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ResultItem item = get(position);
        if (holder instanceof ContentSearchAdapter.PermaHolder) {
            final ContentSearchAdapter.PermaHolder permaHolder = (ContentSearchAdapter.PermaHolder) holder;
            final ContentSearchPerma perma = (ContentSearchPerma) item;

            // Title and indicator are set directly rather than through setContentSearchItem, so
            // the view's animation and overlay flags are left as they are; a fresh PermaView has
            // both false, so a shown indicator has the chevron and label and no entry animation
            // runs.
            permaHolder.mainView.setText(perma.title);

            if (perma.redirectQuery != null) {
                permaHolder.mainView.showMoreButton();
            } else {
                permaHolder.mainView.hideMoreButton();
            }

            // Attached only if a listener is set at bind time; the click reports the item and
            // position captured in this bind.
            if (getOnItemClickListener() != null) {
                permaHolder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOnItemClickListener().onItemClick(HealthCenterSearchAdapter.this, item, position);
                    }
                });
            }

            if (getOnItemLongClickListener() != null) {
                permaHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's result decides whether the long click is consumed.
                        return getOnItemLongClickListener().onItemLongClick(HealthCenterSearchAdapter.this, item, position);
                    }
                });
            }
        } else {
            final ContentSearchAdapter.ContentSearchViewHolder searchViewHolder = (ContentSearchAdapter.ContentSearchViewHolder) holder;
            final ViewResultItem viewItem = (ViewResultItem) item;

            // Regular rows receive the adapter's current animation flag.
            searchViewHolder.mainView.setContentSearchItem(viewItem, isAnimationEnabled());
            if (getOnItemClickListener() != null) {
                searchViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOnItemClickListener().onItemClick(HealthCenterSearchAdapter.this, item, position);
                    }
                });
            }

            if (getOnItemLongClickListener() != null) {
                searchViewHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return getOnItemLongClickListener().onItemLongClick(HealthCenterSearchAdapter.this, item, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(ResultItem item, boolean notifyNow) {
        items.add(item);

        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void add(ResultItem item) {
        add(item, true);
    }

    public void addAll(Collection<? extends ResultItem> collection, boolean notifyNow) {
        items.addAll(collection);

        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void remove(ResultItem item) {
        remove(item, true);
    }

    public void remove(ResultItem item, boolean notifyNow) {
        // Removes the first equal item; notifies only if something was removed and notifyNow is
        // true.
        if (items.remove(item) && notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        removeAll(true);
    }

    public void removeAll(boolean notifyNow) {
        // Removing the list's own elements from itself empties it.
        items.removeAll(items);

        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends ResultItem> collection) {
        addAll(collection, true);
    }

    @Override
    public int getItemViewType(int position) {
        ResultItem item = get(position);
        // Headers map to TYPE_PERMA; every other item becomes TYPE_ITEM and is cast to
        // ViewResultItem when bound.
        if (item instanceof ContentSearchPerma) {
            return TYPE_PERMA;
        }

        return TYPE_ITEM;
    }

    public ResultItem get(int position) {
        // Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
        return items.get(position);
    }



    /**
     * Header layout with a centred black title over a 20dp icon in the default top-start corner,
     * 10dp padding on every side and full parent width.
     */
    public static final class PermaView extends FrameLayout {
        private TextView txt = null;
        private ImageView more = null;

        public PermaView(Context ctx) {
            super(ctx);
            init();
        }

        public void init() {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

            int p = (int)Utils.dp(10);
            setPadding(p, p, p, p);
            setBackgroundColor(Color.parseColor("#eaeaea"));

            txt = new TextView(getContext());
            txt.setGravity(Gravity.CENTER);
            txt.setTextColor(Color.BLACK);
            txt.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            more = new ImageView(getContext());
            more.setImageResource(R.mipmap.back2_active);
            more.setLayoutParams(new FrameLayout.LayoutParams((int)Utils.dp(20), (int)Utils.dp(20)));
            more.setVisibility(View.GONE);

            addView(more);
            addView(txt);
        }

        /**
         * Only visibility changes here; the icon image is fixed in init.
         */
        public void showMoreButton() {
            if (more.getVisibility() != View.VISIBLE)
                more.setVisibility(View.VISIBLE);
        }

        public void hideMoreButton() {
            if (more.getVisibility() != View.GONE)
                more.setVisibility(View.GONE);
        }

        public void setText(String text) {
            txt.setText(text);
        }
    }

    /**
     * Holder whose view must be a ContentSearchAdapter.PermaView, cast in the constructor.
     */
    public static final class PermaHolder extends RecyclerView.ViewHolder {
        public ContentSearchAdapter.PermaView mainView = null;

        public PermaHolder(View v) {
            super(v);

            this.mainView = (ContentSearchAdapter.PermaView) v;
        }
    }

    /**
     * Holder whose view must be a ContentSearchItemView, cast in the constructor.
     */
    public static class ContentSearchViewHolder extends RecyclerView.ViewHolder {
        public ContentSearchItemView mainView = null;

        public ContentSearchViewHolder(View v) {
            super(v);

            mainView = (ContentSearchItemView) v;
        }
    }
}
