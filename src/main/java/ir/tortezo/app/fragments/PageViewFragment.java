package ir.tortezo.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryBase;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.Page;
import ir.tortezo.app.views.PopupAlert;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class PageViewFragment extends Fragment {
    private FrameLayout main = null ;
    private String id = null ;
    private View progress = null ;
    private View placeHolder = null ;
    private TextView pMsg = null ;
    private SimpleActionBar actionBar ;
    private PopupAlert errorAlert ;

    /**
     * Reads "id" from the bundle with a null default; get() builds the request address from it.
     */
    public PageViewFragment(Bundle bundle) {
        this.id = bundle.getString("id", null);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        this.main = (FrameLayout) inflater.inflate(R.layout.fragment_page_view, container, false);
        progress    = main.findViewById(R.id.pr);
        placeHolder = main.findViewById(R.id.ph);
        pMsg        = (TextView) placeHolder.findViewById(R.id.pmsg);

        actionBar = new SimpleActionBar(getActivity(), true);
        actionBar.setIconResource(R.mipmap.ic_arrow_right);
        actionBar.setTitle("درحال بارگذاری...");
        actionBar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        setActionBar(actionBar);

        get();

        return main;
    }

    /**
     * Loads the page for id. The progress view, error alert and placeholder are reset first, so a
     * retry starts from the loading state.
     */
    public void get() {
        showProgress();
        hideError();
        hidePlaceHolder();

        Getter getter = new Getter(Config.graphNode(id), new HttpBinaryListener() {
            @Override
            public void onSetHeader(HttpURLConnection connection) throws Exception {
                // Every page request carries the session token.
                SessionUtils.get().addToken(connection);
            }

            @Override
            public void onComplete(byte[] buffer) {
                // Progress is hidden as soon as bytes arrive, before the base handler runs.
                hideProgress();
                super.onComplete(buffer);
            }

            @Override
            public void onComplete(BinaryBase result) {
                try {
                    Page page = Page.parse(result);
                    setPage(page);

                } catch (Exception e) {
                    e.printStackTrace();
                    setPage(null);
                }
            }

            @Override
            public void onError(int code, InputStream inputStream) {
                // A failed request hides progress and offers a retry alert that calls get() again.
                hideProgress();
                showError();
                super.onError(code, inputStream);
            }
        });

        getter.get();
    }

    public void setPage(final Page page) {
        // A null page shows the placeholder with the default error text.
        if(page == null) {
            showPlaceHolder();
            actionBar.setTitle("خطا");
            showPlaceHolder(null);
            return ;
        }

        if(page instanceof Page.ViewablePage) {
            Page.ViewablePage vPage = ((Page.ViewablePage) page);
            if(vPage.getTitle() != null) {
                actionBar.setTitle(vPage.getTitle());

            } else {
                actionBar.setTitle("نمایش");
            }

            // Replaces everything main holds with the page's own view.
            main.removeAllViews();
            ViewGroup.MarginLayoutParams layoutParams = ((Page.ViewablePage) page).getPageView().createLayoutParams();
            View view = ((Page.ViewablePage) page).getPageView().createView(getActivity());
            view.setLayoutParams(layoutParams);

            main.addView(view);

        } else if(page instanceof Page.FailedPage) {
            showPlaceHolder();
            Page.FailedPage fPage = (Page.FailedPage) page;
            if(fPage.getMessage() != null) {
                // The failure message becomes both the title and the placeholder text.
                actionBar.setTitle(fPage.getMessage());

            } else {
                actionBar.setTitle("خطا");
            }
            showPlaceHolder(actionBar.getTitle());
        }
    }

    /**
     * Visibility is set only when it would change.
     */
    public void showProgress() {
        if(progress.getVisibility() != View.VISIBLE)
            progress.setVisibility(View.VISIBLE);
    }
    public void hideProgress() {
        if(progress.getVisibility() != View.GONE)
            progress.setVisibility(View.GONE);
    }

    public void showPlaceHolder(String s) {

        if(s == null) pMsg.setText("خطا");
        else pMsg.setText(s);

        showPlaceHolder();
    }
    public void showPlaceHolder() {
        if(placeHolder.getVisibility() != View.VISIBLE)
            placeHolder.setVisibility(View.VISIBLE);
    }
    public void hidePlaceHolder() {
        if(placeHolder.getVisibility() != View.GONE)
            placeHolder.setVisibility(View.GONE);
    }

    public void showError() {
        showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get();
            }
        });
    }

    public void showError(View.OnClickListener onClick) {
        // The alert is built once, so only the first listener is kept. Another listener is used
        // only after hideError() clears the alert.
        if (errorAlert == null) {
            errorAlert = PopupAlert.makeNetErrorAlert(getActivity())
                                   .onClick(onClick);
        }
        errorAlert.show(main);
    }

    public void hideError() {
        // Detaches the listener and drops the alert so the next showError() builds a new one.
        if (errorAlert == null) return ;
        errorAlert.onClick(null);
        errorAlert.dismiss();
        errorAlert = null;
    }
}
