package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;

import ir.tortezo.app.R;
import ir.tortezo.app.adapters.BaseAdapter;
import ir.tortezo.app.adapters.ContentSearchAdapter;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.fm.SearchActionBar;
import ir.tortezo.app.models.search.ResultBundle;
import ir.tortezo.app.models.search.ResultItem;
import ir.tortezo.app.models.search.ResultSet;
import ir.tortezo.app.models.search.SearchFlag;
import ir.tortezo.app.models.search.SearchQuery;
import ir.tortezo.app.models.search.ViewResultItem;
import ir.tortezo.app.models.view.ViewGroupModel;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.tortezo.App;
import ir.tortezo.app.utils.ImageUtils;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Units;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.PopupAlert;
import ir.tortezo.app.views.SearchFlagView;
import ir.tortezo.app.views.modelview.ModelMapView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Search screen that lists grouped results under section headers and keeps the header of the
 * current section pinned as an image overlay. It pages through results using offset and context on
 * the query, and runs a new search when a SEARCHED notification arrives.
 */
public class ContentMainFragment extends Fragment implements NotificationCenter.Delegate, ViewModel.OnStateChangedListener {

    private LinearLayout flagsHolder;
    private ContentSearchAdapter adapter = null;
    private ResultBundle cBundle = null;
    private RecyclerView searchList = null;
    private TextView searchPin = null;
    private SearchQuery query = null;
    private LinearLayoutManager layoutManager = null;
    private boolean loading = false;
    private boolean endNotified = false;
    private View progress = null;
    private View placeHolder = null;
    private PopupAlert errorAlert = null;
    private FrameLayout frame = null;
    private ImageView overlay = null;
    private Runnable fader = null;
    private boolean overlaid = false;
    private SearchActionBar sActionBar = null;
    private ResultItem.ContentSearchPerma currentPerma;

    @Override
    protected View onCreateView(Bundle savedInstance, LayoutInflater inflater, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.fragment_content_main, viewGroup, false);
        frame = (FrameLayout) v.findViewById(R.id.frame);
        progress = v.findViewById(R.id.pr);
        placeHolder = v.findViewById(R.id.ph);
        searchPin = (TextView) v.findViewById(R.id.search_pin);
        flagsHolder = (LinearLayout) v.findViewById(R.id.flags_holder);
        searchList = (RecyclerView) v.findViewById(R.id.search_list);
        adapter = new ContentSearchAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        searchList.setLayoutManager(layoutManager);
        searchList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ResultItem>() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, ResultItem item, int position) {
                if (item instanceof ResultItem.ContentSearchPerma) {
                    ContentMainFragment.this.adapter.setAnimationEnabled(true);
                    SearchQuery q = ((ResultItem.ContentSearchPerma) item).redirectQuery;
                    if (q != null) {
                        // Redirected queries load 20 at a time, the same page size that
                        // setContentSearchBundle uses to decide whether more pages follow.
                        q.pages = 20;
                    }
                    get(q);
                }
            }
        });
        searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int firstVisible = 0;
            private int itemsCount = 0;
            private int childrenCount = 0;
            private boolean changed = true;
            private View firstView = null;
            private int pos = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = layoutManager.getChildCount();
                int total = layoutManager.getItemCount();
                int first = layoutManager.findFirstVisibleItemPosition();
                // track which section header the first visible item belongs to
                if (!changed || currentPerma == null) {
                    // Recompute the current header only when the item count, the first visible
                    // position or the child count changed since the last scroll event. Otherwise
                    // the overlay bitmap is not rebuilt on every pixel of scrolling.
                    if ((itemsCount != total) || (firstVisible != first) || (childrenCount != count)) {
                        changed = true;
                        itemsCount = total;
                        firstVisible = first;
                        childrenCount = count;
                        ResultItem.ContentSearchPerma s = adapter.getPermaBefore(firstVisible);
                        // A null header also replaces currentPerma, so the overlay is hidden once
                        // no header precedes the first visible item.
                        if (s == null || currentPerma != s) {
                            currentPerma = s;
                            pos = firstVisible;
                        }
                    }
                }
                // The last item is on screen, e.g. first 15 + 5 children >= 20 items. endNotified
                // makes this fire once per arrival at the end and re-arms only after scrolling
                // back. get() still refuses while loading or when the query has no more pages.
                if (first + count >= total) {
                    if (!endNotified) {
                        notifyEnd();
                        endNotified = true;
                    }
                } else {
                    if (endNotified) {
                        endNotified = false;
                    }
                }
                if (layoutManager.getChildCount() > 0) {
                    firstView = layoutManager.getChildAt(0);
                }

                if (changed) {
                    if (currentPerma == null) {
                        firstView = null;
                    } else {
                        // render the current header offscreen to use as the sticky overlay image
                        ContentSearchAdapter.PermaView permaView = new ContentSearchAdapter.PermaView(getActivity());
                        permaView.setContentSearchItem(currentPerma, false, false);
                        // UNSPECIFIED lets the detached header report its own size. layout() then
                        // gives it bounds, without which it has zero size and cannot be drawn into
                        // the overlay bitmap.
                        permaView.measure(
                                View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(Units.categoryItemHeight(), View.MeasureSpec.UNSPECIFIED)
                        );
                        permaView.layout(0, 0, permaView.getMeasuredWidth(), permaView.getMeasuredHeight());
                        firstView = permaView;
                    }
                    getOverlay(firstView);
                    changed = false;
                }

                if (adapter.getItemCount() >= firstVisible) {
                    ResultItem after = null;
                    // Guard the firstVisible + 1 lookup against running past the last item.
                    if (adapter.getItemCount() > firstVisible + 1) {
                        after = adapter.get(firstVisible + 1);
                    }
                    // The item after the first visible one is a header, and as the second child it
                    // is at index 1. Its top edge pushes the pinned overlay upward.
                    if (after instanceof ResultItem.ContentSearchPerma) {
                        View nextHeader = layoutManager.getChildAt(1);
                        posOverlay(nextHeader);
                    } else {
                        posOverlay(null);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Item animations are turned on only just before a new query loads. Any scroll
                // turns them off, so rows scrolled into view are not animated.
                adapter.setAnimationEnabled(false);
                postFadeOverlay();
                super.onScrollStateChanged(recyclerView, newState);
            }


        });
        sActionBar = new SearchActionBar(getActivity(), true);
        sActionBar.setInputGravity(Gravity.RIGHT);
        sActionBar.setHint("جستجو کن ...");
        sActionBar.addMenuItem(new MenuItem(R.mipmap.ic_close));
        sActionBar.setIconResource(R.mipmap.ic_arrow_right);
        sActionBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String q = sActionBar.getText();

                    // Typed searches need at least 3 characters. Returning false leaves the editor
                    // action to default handling.
                    if (!TextUtils.isEmpty(q) && q.length() >= 3) {
                        sActionBar.hideKeyboard();
                        // A new query object replaces the paging state (offset, context,
                        // mayHaveMore) of the previous search.
                        query = new SearchQuery(q);
                        ContentMainFragment.this.adapter.setAnimationEnabled(true);
                        get();
                        return true;
                    } else {
                        Toast.makeText(getActivity(), "query length is below 3 characters", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        sActionBar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem item, int index) {
                // The close item only clears the text; the current results stay.
                sActionBar.setText("");
            }
        });
        sActionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(sActionBar);
        fader = new Runnable() {
            @Override
            public void run() {

            }
        };
        // Load results for an empty query as soon as the view exists.
        init();
        return v;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addDelegate in onCreate so the center stops calling a destroyed fragment.
        NotificationCenter.getInstance().removeDelegate(this, NotificationCenter.SEARCHED);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        NotificationCenter.getInstance().addDelegate(this, NotificationCenter.SEARCHED);
    }

    @Override
    public String getTitle() {
        return "مطالب";
    }

    public void notifyEnd() {
        get();
        Log.d("ContentMainFragment", "reached to the end " + query.mayHaveMore);
    }

    /**
     * hideError runs before the loading check, so a retry always dismisses the popup. Only one
     * request runs at a time, and a query whose mayHaveMore is false is never sent again. The
     * query sent becomes the current one, whose paging state the reply updates. The first page
     * shows the spinner centered; later pages show it at the bottom.
     */
    public void get(final SearchQuery query) {
        hideError();
        Log.d("ContentMainFragment", "get()");
        if (loading) return;
        if (query == null) {
            Log.e("ContentmainFragment", "query == null");
            return;
        }
        if (!query.mayHaveMore) return;

        ContentMainFragment.this.query = query;
        loading = true;
        if (query.offset == 0) {
            showProgress(Gravity.CENTER);
        } else {
            showProgress(Gravity.BOTTOM);
        }
        (new Getter(Config.contentGlobalSearch(), new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection con) throws Exception {
                con.setRequestMethod("POST");
                SessionUtils.get(getActivity().getApplicationContext()).addToken(con);
                con.setDoInput(true);
                con.setDoOutput(true);
            }

            @Override
            public byte[] onPostData() {
                if (query == null) {
                    return new byte[0];
                }
                // The POST body is the binary form of the query, so offset, pages and context
                // travel with every page request.
                return query.toBinary().toByteArray();
            }

            @Override
            public void onComplete(byte[] data) {
                Log.d("ContentMainFragment", "str = " + new String(data) + ", len = " + data.length);
                super.onComplete(data);
            }

            @Override
            public void onComplete(BinaryBase data) {
                hideProgress();
                // loading is cleared on both completion and error, so the next page or a retry can
                // start. A null response leaves mayHaveMore untouched, so reaching the end again
                // repeats the request. A search started while this one ran is sent now instead.
                loading = false;
                if (query != ContentMainFragment.this.query) {
                    get();
                    return;
                }
                if (data == null) {
                    Log.e("ContentMainFragment", "BinaryBase = null");
                    return;
                }
                try {
                    ResultBundle cBundle = new ResultBundle();
                    cBundle.parseBinary(data);
                    setContentSearchBundle(cBundle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream is) {
                Log.d("ContentMainFragment", "onError(" + code + ")");
                hideProgress();
                loading = false;
                showError();
                super.onError(code, is);
            }
        })).get();
    }

    public void get() {
        get(query);
    }

    public void init() {
        query = new SearchQuery("");
        get(query);
    }


    /**
     * A null bundle ends paging and shows the placeholder only when nothing is listed yet.
     */
    public void setContentSearchBundle(ResultBundle bundle) {
        this.cBundle = bundle;
        if (cBundle == null) {
            if (query != null) {
                query.mayHaveMore = false;
            }
            if (adapter.getItemCount() == 0) {
                showPlaceHolder();
            }
            return;
        }
        hidePlaceHolder();
        Log.d("ContentMainFragment", "cBundle.offset = " + cBundle.offset);
        Log.d("contentMainFragment", "cBundle.page = " + cBundle.page);
        // Offset 0 means a fresh result set: rebuild the flag chips, drop the old rows and pinned
        // header, and show the placeholder if nothing came back.
        if (cBundle.offset == 0) {
            ArrayList<SearchFlag> flags = bundle.getFlags();
            flagsHolder.removeAllViews();
            if (flags != null && flags.size() > 0) {
                int m = (int) Utils.dp(4);
                for (SearchFlag sf : flags) {
                    SearchFlagView sfv = new SearchFlagView(getActivity());
                    sfv.init(sf);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 4dp left and right, 8dp top and bottom.
                    lp.setMargins(m, m * 2, m, m * 2);
                    sfv.setLayoutParams(lp);
                    flagsHolder.addView(sfv);
                }
            }
            if (adapter.getItemCount() > 0) {
                getOverlay(null);
                adapter.removeAll();
                Log.d("ContentMainFragment", "adapter.removeAll()");
            }
            if (cBundle.isEmpty()) {
                showPlaceHolder();
            }
        }
        // Without a context, results are grouped: each non-empty set gets a header carrying the
        // set's redirectQuery, which a header click loads in full. This response is never paged
        // further.
        if (cBundle.getContext() == null) {
            setPin(null);
            for (ResultSet set : cBundle.results) {
                if (set.items.size() > 0) {
                    ResultItem.ContentSearchPerma s = new ResultItem.ContentSearchPerma();
                    s.title = set.typeString;
                    adapter.add(s, false);
                    if (set.redirectQuery != null) {
                        s.redirectQuery = set.redirectQuery;
                    }
                    for (ResultItem item : set.items) {
                        // Let view-model results report state changes to this fragment.
                        if (item instanceof ViewResultItem) {
                            ((ViewResultItem) item).getViewModel().setOnStateChangedListener(this);
                        }
                    }
                    adapter.addAll(set.items, true);
                    Log.d("ContentMainFragment", "results added");
                }
            }
            query.mayHaveMore = false;
        } else {
            // With a context, the response continues a paged query. query.offset still holds the
            // offset that was requested, so headers are added only for the first page.
            for (ResultSet set : cBundle.results) {
                if (set.items.size() > 0) {
                    if (query.offset == 0) {
                        ResultItem.ContentSearchPerma s = new ResultItem.ContentSearchPerma();
                        s.title = set.typeString;
                        adapter.add(s);
                    }
                    adapter.addAll(set.items, true);
                    Log.d("ContentMainFragment", "results addedx");
                }
            }
            // A short page after the first ends paging. A short first page, or any full page of
            // 20, keeps it open.
            if (cBundle.page < 20) {
                if (query.offset == 0) {
                    query.mayHaveMore = true;
                } else {
                    query.mayHaveMore = false;
                }
            } else {
                query.mayHaveMore = true;
            }
            query.pages = 20;
            // The next request starts after this page, e.g. offset 40 + page 20 = 60. The server's
            // context is sent back so it continues the same search.
            query.offset = cBundle.offset + cBundle.page;
            query.context = cBundle.context;

        }


        Log.d("ContentMainFragment", "cBundle.resultSize() = " + cBundle.resultSize());
    }

    public void showPlaceHolder() {
        if (placeHolder.getVisibility() != View.VISIBLE) {
            placeHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceHolder() {
        if (placeHolder.getVisibility() != View.GONE) {
            placeHolder.setVisibility(View.GONE);
        }
    }

    public void setPin(String p) {
        if (p == null) {
            if (searchPin.getVisibility() != View.GONE) {
                searchPin.setVisibility(View.GONE);
            }
        } else {
            searchPin.setText(p);
            if (searchPin.getVisibility() != View.VISIBLE) {
                searchPin.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgress() {
        if (progress.getVisibility() != View.GONE) {
            progress.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progress.getVisibility() != View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cast requires progress to be a direct child of a FrameLayout.
     */
    public void showProgress(int gravity) {
        ((FrameLayout.LayoutParams) progress.getLayoutParams()).gravity = gravity;
        showProgress();
    }

    public void showError() {
        // Built once and reused. Its retry click reloads whatever query the field holds at that
        // moment.
        if (errorAlert == null) {
            errorAlert = PopupAlert.makeNetErrorAlert(getActivity()).onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    get();
                }
            });
        }
        errorAlert.show(frame);
    }

    public void hideError() {
        if (errorAlert == null) {
            return;
        }
        errorAlert.dismiss();
    }

    @Override
    public void onReceived(int id, Object item) {
        if (id == NotificationCenter.SEARCHED && item != null && item instanceof String) {
            String q = item.toString();
            // Searches from notifications must be 4 to 19 characters long, a stricter rule than
            // for typed input.
            if (q.length() > 3 && q.length() < 20) {
                sActionBar.setText(q);
                Utils.hideKeyboard(getWindow());
                query = new SearchQuery(q);
                adapter.setAnimationEnabled(true);
                get();
            }
        }
    }

    @Override
    public void onViewModelAdded(final ViewGroupModel parent, final ViewModel child) {

    }

    @Override
    public void onViewModelRemoved(final ViewGroupModel parent, final ViewModel child) {
    }

    @Override
    public void onViewCreated(final ViewModel parent, final View child) {
        final boolean isMap = child instanceof ModelMapView;
    }

    @Override
    protected boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The first back press clears the list. Only when the list is already empty does the key
        // go to default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter.getItemCount() > 0) {
                adapter.removeAll(true);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Created lazily with the header height and added on top of the list. This requires the list's
     * parent to be a FrameLayout.
     */
    public ImageView getOverlay() {
        if (overlay == null) {
            overlay = new ImageView(getActivity());
            overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Units.categoryItemHeight()));
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A missing header position falls back to 0. If the header is already the
                    // first visible row, the click acts like a header click; otherwise the list
                    // scrolls to the header. A null currentPerma fails the instanceof check in the
                    // item listener and does nothing.
                    int ps = -1;
                    if (currentPerma != null) {
                        ps = adapter.getPermaPosition(currentPerma);
                    }
                    if (ps == -1) {
                        ps = 0;
                    }
                    if (ps == layoutManager.findFirstVisibleItemPosition()) {
                        if (adapter.getOnItemClickListener() != null) {
                            adapter.getOnItemClickListener().onItemClick(adapter, currentPerma, ps);
                        }
                    } else {
                        final int p = ps;
                        searchList.post(new Runnable() {
                            @Override
                            public void run() {
                                searchList.smoothScrollToPosition(p);
                            }
                        });
                    }
                }
            });
            ((FrameLayout) searchList.getParent()).addView(overlay);
        }
        return overlay;
    }

    /**
     * Passing null hides the overlay. Otherwise the overlay is shown with a bitmap snapshot of v.
     */
    public ImageView getOverlay(View v) {
        overlaid = v != null;
        ImageView iv = getOverlay();
        toggleOverlayVisibility();
        if (v != null) {
            iv.setImageBitmap(ImageUtils.getBitmap(v));
        }
        return iv;
    }

    // pushes the sticky header up while the next header scrolls into its place
    public void posOverlay(View v) {
        // The overlay moves up by the part of its height the next header overlaps, e.g. height 60
        // and header top 40 give a margin of -20. A header at or below the overlay's bottom, or
        // none, gives 0.
        int top = 0;
        if (v != null) {
            top = v.getTop();
            if (top < overlay.getHeight()) {
                top = -(overlay.getHeight() - top);
            } else {
                top = 0;
            }
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getOverlay().getLayoutParams();
        // Request layout only when the margin actually changes, not on every scroll event.
        if (mlp.topMargin != top) {
            mlp.topMargin = top;
            overlay.requestLayout();
        }
    }

    public void postFadeOverlay() {
        toggleOverlayVisibility();
        App.get().looper().removeCallbacks(fader);
    }

    public void toggleOverlayVisibility() {
        // Bring the overlay's visibility in line with overlaid, touching it only when the two
        // differ.
        if (overlaid && getOverlay().getVisibility() != View.VISIBLE) {
            overlay.setVisibility(View.VISIBLE);
        } else if (!overlaid && getOverlay().getVisibility() != View.GONE) {
            overlay.setVisibility(View.GONE);
        }

    }


}
