/*
 * Feeds a RecyclerView with search results of three kinds: section headers (ContentSearchPerma)
 * drawn by the nested PermaView, embedded views (ContentSearchInside) hosted in an InsideWrapper,
 * and everything else drawn as a ContentSearchItemView. getItemViewType picks a code from the
 * item's class, onCreateViewHolder builds the matching holder, and the two-argument
 * onBindViewHolder casts both holder and item back, so these three must agree. The payload
 * overload empties inside wrappers before delegating to that bind. onViewDetachedFromWindow copies
 * the inherited animation flag into rows so their next attach animates or not. The add and remove
 * methods change the list and call notifyDataSetChanged unless told not to.
 */
package ir.tortezo.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.models.search.ResultItem;
import ir.tortezo.app.models.search.ResultItem.ContentSearchInside;
import ir.tortezo.app.models.search.ResultItem.ContentSearchPerma;
import ir.tortezo.app.models.search.ViewResultItem;
import ir.tortezo.app.utils.Colors;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.views.ContentSearchItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentSearchAdapter extends BaseAdapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * TYPE_ITEM and TYPE_INSIDE as a header.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_PERMA = 2;
    public static final int TYPE_INSIDE = 3;

    private Context ctx = null;
    /**
     * Never null after construction; a list passed to the constructor is stored as is, so later
     * add and remove calls change the caller's list as well.
     */
    private List<ResultItem> items = null;

    public ContentSearchAdapter(Context ctx) {
        this(ctx, null);
    }

    public ContentSearchAdapter(Context ctx, ArrayList<ResultItem> items) {
        this.ctx = ctx;
        // A null list becomes a new empty ArrayList, so getItemCount and the mutators never meet
        // null.
        this.items = items == null ? new ArrayList<ResultItem>() : items;
    }

    protected Context getContext() {
        return ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ContentSearchViewHolder(new ContentSearchItemView(getContext()));
        } else if (viewType == TYPE_INSIDE) {
            return new InsideHolder(new InsideWrapper(getContext()));
        } else {
            return new PermaHolder(new PermaView(getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class picks the branch and the item is cast to match; this holds only
        // because getItemViewType and onCreateViewHolder map each item class to the same holder
        // class.
        final ResultItem item = get(position);
        if (holder instanceof PermaHolder) {
            final PermaHolder permaHolder = (PermaHolder) holder;
            final ContentSearchPerma perma = (ContentSearchPerma) item;

            // The two-argument overload passes overlay false; PermaView keeps the animation flag
            // and applies it the next time it is attached to a window.
            permaHolder.mainView.setContentSearchItem(perma, isAnimationEnabled());
            Log.d("ContentSearchAdapter", "isAnimationEnabled() " + isAnimationEnabled());

            // Attached only if a listener is set at bind time; the anonymous class reads
            // getOnItemClickListener() again at click time and reports the item and position
            // captured in this bind.
            if (getOnItemClickListener() != null) {
                permaHolder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOnItemClickListener().onItemClick(ContentSearchAdapter.this, item, position);
                    }
                });
            }

            if (getOnItemLongClickListener() != null) {
                permaHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's result is returned, so it decides whether the long click
                        // is consumed.
                        return getOnItemLongClickListener().onItemLongClick(ContentSearchAdapter.this, item, position);
                    }
                });
            }
        } else if (holder instanceof InsideHolder) {
            InsideHolder insideHolder = (InsideHolder) holder;
            ContentSearchInside inside = (ContentSearchInside) item;

            // Adds the item's own view right-aligned at its natural size; the payload overload of
            // onBindViewHolder empties the wrapper first, so a recycled wrapper does not keep the
            // previous item's view.
            insideHolder.mainView.addView(inside.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        } else {
            // Anything that is neither a header holder nor an inside holder is a regular row, and
            // its item is cast to ViewResultItem.
            final ContentSearchViewHolder searchViewHolder = (ContentSearchViewHolder) holder;
            final ViewResultItem viewItem = (ViewResultItem) item;

            searchViewHolder.mainView.setContentSearchItem(viewItem, isAnimationEnabled());
            if (getOnItemClickListener() != null) {
                searchViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOnItemClickListener().onItemClick(ContentSearchAdapter.this, item, position);
                    }
                });
            }

            if (getOnItemLongClickListener() != null) {
                searchViewHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return getOnItemLongClickListener().onItemLongClick(ContentSearchAdapter.this, item, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Pushes the adapter's current flag into the row on detach; for a PermaView this means its
        // next onAttachedToWindow animates only if animation is enabled at that moment.
        // InsideWrapper has no such flag and is skipped.
        if (holder instanceof PermaHolder)
            ((PermaHolder) holder).mainView.setAnimationEnabled(isAnimationEnabled());
        else if (!(holder instanceof InsideHolder))
            ((ContentSearchViewHolder) holder).mainView.setAnimationEnabled(isAnimationEnabled());

        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Drop the views added by a previous bind before re-binding
        if (holder instanceof InsideHolder)
            ((InsideHolder) holder).mainView.removeAllViews();

        // The base implementation forwards to the two-argument onBindViewHolder, where the inside
        // view is added back.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Appends at the end; with notifyNow false the caller must call notifyDataSetChanged before
     * the RecyclerView next reads the list.
     */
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
        // List.remove matches with equals and drops only the first match; the adapter is notified
        // only when something was removed and notifyNow is true.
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

    /**
     * Walks backwards from position down to 0, position itself included, and returns the nearest
     * header at or above it, or null if there is none. Example: for [header A, row, row, header B,
     * row], getPermaBefore(2) returns A and getPermaBefore(3) returns B. A position at or beyond
     * getItemCount makes get throw.
     */
    public ContentSearchPerma getPermaBefore(int position) {
        for (int i = position; i > -1; i--) {
            ResultItem item = get(i);
            if (item instanceof ContentSearchPerma) {
                return (ContentSearchPerma) item;
            }
        }

        return null;
    }

    /**
     * Linear search by identity (==), not equals, over items of every kind; returns the index of
     * that exact object or -1. With the list above, passing header B returns 3.
     */
    public int getPermaPosition(ResultItem item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (get(i) == item) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        ResultItem item = get(position);
        // Headers are checked before inside items; anything else, including a plain ResultItem,
        // becomes TYPE_ITEM and is cast to ViewResultItem when bound.
        if (item instanceof ContentSearchPerma) {
            return TYPE_PERMA;
        }

        if (item instanceof ContentSearchInside) {
            return TYPE_INSIDE;
        }

        return TYPE_ITEM;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1, as List.get does.
     */
    public ResultItem get(int position) {
        return items.get(position);
    }

    /**
     * Holder for regular rows; the constructor casts the view, so it must be given a
     * ContentSearchItemView.
     */
    public static class ContentSearchViewHolder extends RecyclerView.ViewHolder {
        public ContentSearchItemView mainView = null;

        public ContentSearchViewHolder(View v) {
            super(v);

            mainView = (ContentSearchItemView) v;
        }
    }


    /**
     * Holder for header rows; the view passed in must be a PermaView.
     */
    public static final class PermaHolder extends RecyclerView.ViewHolder {
        public PermaView mainView = null;

        public PermaHolder(View v) {
            super(v);

            this.mainView = (PermaView) v;
        }
    }

    /**
     * Holder for embedded views; the view passed in must be an InsideWrapper.
     */
    public static final class InsideHolder extends RecyclerView.ViewHolder {
        public InsideWrapper mainView = null;

        public InsideHolder(View v) {
            super(v);

            mainView = (InsideWrapper) v;
        }
    }

    /**
     * Vertical container taking the full parent width and its content's height; it hosts only the
     * view of a ContentSearchInside, added during bind.
     */
    private static final class InsideWrapper extends LinearLayout {

        public InsideWrapper(Context ctx) {
            super(ctx);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Header row: a bold, right-aligned title with an optional indicator (icon plus label) on the
     * left. The animation flag is applied in onAttachedToWindow, and the overlay flag changes how
     * showMoreButton draws the indicator.
     */
    public static final class PermaView extends FrameLayout {
        private TextView txt = null;
        private ImageView more = null;
        private TextView moreTxt = null;

        /**
         * Read in onAttachedToWindow; set by setContentSearchItem and by setAnimationEnabled from
         * the adapter's detach callback.
         */
        private boolean doPerformAnimation = false;
        /**
         * When true, showMoreButton leaves the icon slot empty and hides the label.
         */
        private boolean overlay = false;

        public PermaView(Context ctx) {
            super(ctx);
            init();
        }

        public void init() {
            // Fixed size from Units, full width by category item height, left and vertically
            // centred in a FrameLayout parent; onMeasure can still replace these sizes.
            setLayoutParams(new FrameLayout.LayoutParams(Units.width(), Units.categoryItemHeight(), Gravity.LEFT | Gravity.CENTER_VERTICAL));

            int p = Units.edge();
            setPadding(p, 0, p, 0);
            setBackgroundColor(BG_COLOR);

            txt = new TextView(getContext());
            txt.setGravity(Gravity.RIGHT);
            txt.setTextColor(Colors.headline(TEXT_COLOR));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, Units.typoCaption());
            txt.setTypeface(null, Typeface.BOLD);
            txt.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

            // The indicator container sits on the left at full height and is added before txt, so
            // txt, which spans the whole width, is drawn over it.
            LinearLayout more_container = new LinearLayout(getContext());
            more_container.setOrientation(LinearLayout.HORIZONTAL);
            more_container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
            more_container.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            more = new ImageView(getContext());
            more.setLayoutParams(new LinearLayoutCompat.LayoutParams(Units.headingIconWidth(), Units.headingIconHeight()));
            // Hidden until showMoreButton runs.
            more.setVisibility(View.GONE);
            more_container.addView(more);

            moreTxt = new TextView(getContext());
            moreTxt.setText("بیشتر");

            more_container.addView(moreTxt);

            addView(more_container);
            addView(txt);
        }


        /**
         * Static constants are set when the class loads, before any instance runs init, so init
         * can read them although they are declared below it.
         */
        public static final int TEXT_COLOR = Color.parseColor("#1F4397");
        public static final int BG_COLOR = Color.parseColor("#dfdfdf");

        /**
         * In overlay mode the icon stays visible but with no image and the label is hidden;
         * otherwise the label and the chevron icon are shown. The icon view is made visible in
         * both cases.
         */
        public void showMoreButton() {
            if (overlay) {
                more.setImageResource(0);
                moreTxt.setVisibility(View.GONE);
            } else {
                moreTxt.setVisibility(View.VISIBLE);
                more.setImageResource(R.mipmap.ic_chevron_left);
            }

            if (more.getVisibility() != View.VISIBLE)
                more.setVisibility(View.VISIBLE);
        }

        public void hideMoreButton() {
            if (more.getVisibility() != View.GONE)
                more.setVisibility(View.GONE);

            moreTxt.setVisibility(View.GONE);
        }

        public void setText(String text) {
            txt.setText(text);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            if (doPerformAnimation)
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.grid_item_anim));
        }

        public void setAnimationEnabled(boolean enabled) {
            doPerformAnimation = enabled;
        }

        public void setContentSearchItem(ContentSearchPerma perma, boolean animationEnabled) {
            setContentSearchItem(perma, animationEnabled, false);
        }

        /**
         * Both flags are stored before the indicator is chosen, because showMoreButton reads
         * overlay. A header with a redirectQuery shows the indicator; one without hides it, which
         * also clears an indicator left on a recycled view.
         */
        public void setContentSearchItem(ContentSearchPerma perma, boolean animationEnabled, boolean overlay) {
            doPerformAnimation = animationEnabled;
            this.overlay = overlay;

            setText(perma.title);

            if (perma.redirectQuery != null) {
                showMoreButton();
            } else {
                hideMoreButton();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

            int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            // With AT_MOST or UNSPECIFIED height the offered sizes are kept and both modes become
            // EXACTLY, so height AT_MOST 800 with width EXACTLY 1080 measures 1080 by 800. With
            // EXACTLY height the modes are kept and the sizes are replaced by Units.width() and
            // Units.categoryItemHeight().
            boolean isNormal = hSpecMode == MeasureSpec.AT_MOST || hSpecMode == MeasureSpec.UNSPECIFIED;

            if (isNormal) {
                hSpecMode = MeasureSpec.EXACTLY;
                wSpecMode = MeasureSpec.EXACTLY;
            } else {
                hSpecSize = Units.categoryItemHeight();
                wSpecSize = Units.width();
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(wSpecSize, wSpecMode), MeasureSpec.makeMeasureSpec(hSpecSize, hSpecMode));
        }
    }
}
