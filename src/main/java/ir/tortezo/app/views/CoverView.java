/*
 * A frame that loads a media cover image from its URL and shows a centered 36 dp spinner while
 * loading. The URLImageView subclass passes its load callbacks to the frame. onStart shows the
 * spinner and starts it, and onCancelled, onFail and onComplete fade it out. setMedia stores the
 * media and starts the load through fillViews.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import ir.tortezo.app.models.Media;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.utils.WidgetUtils;

public class CoverView extends FrameLayout {

    private Media media = null;
    private URLImageView cover;
    private SpinnerProgress progress;

    public CoverView(Context context) {
        super(context);
        init();
    }

    public CoverView(Context context , AttributeSet attributeSet) {
        super(context , attributeSet);
        init();
    }

    public CoverView(Context context , AttributeSet attributeSet , int defStyle) {
        super(context , attributeSet , defStyle);
        init();
    }

    private void init(){
        // An anonymous subclass routes the image's load callbacks to this frame. cover is added
        // before progress, so the spinner draws above the image.
        cover = new URLImageView(getContext()) {
            @Override
            public void onStart() {
                CoverView.this.showProgress();
            }

            @Override
            public void onCancelled() {
                CoverView.this.hideProgress();
            }

            @Override
            public void onFail() {
                CoverView.this.hideProgress();
            }

            @Override
            public void onComplete() {
                CoverView.this.hideProgress();
            }
        };
        cover.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));

        progress = new SpinnerProgress(getContext());
        progress.setLayoutParams(new LayoutParams((int) Utils.dp(36), (int) Utils.dp(36), Gravity.CENTER));
        // Hidden until a load calls onStart.
        progress.setVisibility(GONE);

        this.addView(cover);
        this.addView(progress);
    }

    public void setMedia(Media media){
        this.media = media;
        fillViews();

    }

    /**
     * With no media it returns and keeps whatever image was shown before. Otherwise it sets the
     * cover URL, then calls addListener and get in that order.
     */
    public void fillViews(){
        if (this.media == null)
            return;
        cover.setUrl(media.getCoverUrl());
        cover.addListener();
        cover.get();
    }
    /**
     * Changes visibility only when needed, but starts the spinner on every call.
     */
    public void showProgress(){
        if (progress.getVisibility() != VISIBLE)
            progress.setVisibility(VISIBLE);
        progress.startSpinning();
    }

    /**
     * Fades only a spinner that is not already GONE, over 800 ms through WidgetUtils.takeOut.
     */
    public void hideProgress() {
        if (progress.getVisibility() != GONE) {
            Animation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(800);
            WidgetUtils.takeOut(progress, anim);
        }
    }
}
