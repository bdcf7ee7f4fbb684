/*
 * Loads an image by URL from a shared BitmapDownloader into a center-cropped ImageView and passes
 * each download event to overridable hooks. setUrl builds a Holder that pairs the URL with the
 * inner listener and registers it immediately; get then starts the download. On completion the
 * bitmap is shown before onComplete runs. The holder is unregistered on detach or when a new URL
 * replaces it. The hooks are empty here, so subclasses override them to react to events.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drasatro.fucktor.net.BitmapDownloader;

public class URLImageView extends FrameLayout {

    public ImageView img;
    private BitmapDownloader.DownloadListener listener;
    private String url = null;
    private BitmapDownloader.Holder holder;

    public URLImageView(Context context) {
        super(context);
        init();
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setScaleType(ImageView.ScaleType type) {
        img.setScaleType(type);
    }

    public void setAdjustViewBounds(boolean adjust) {
        img.setAdjustViewBounds(adjust);
    }

    public void init() {
        img = new ImageView(getContext());
        img.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // These are defaults. setScaleType and setAdjustViewBounds can change them later.
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setAdjustViewBounds(true);
        addView(img);
        // Each callback calls the outer view's method of the same name. onComplete first puts the
        // bitmap in place.
        listener = new BitmapDownloader.DownloadListener() {
            @Override
            public void onStart() {
                URLImageView.this.onStart();
            }

            @Override
            public void onUpdate(long percentage, long downloadSpeed) {
                URLImageView.this.onUpdate(percentage, downloadSpeed);
            }

            @Override
            public void onFail() {
                URLImageView.this.onFail();
            }

            @Override
            public void onComplete(Bitmap btm) {
                try {
                    // The bitmap is set before onComplete, so an override already sees the new
                    // image. If setting it throws, the exception is printed and onComplete still
                    // runs.
                    img.setImageBitmap(btm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                URLImageView.this.onComplete();
            }

            @Override
            public void onCancelled() {
                URLImageView.this.onCancelled();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super. Re-attaching does not register again; that needs addListener
        // or a new setUrl.
        removeListener();
        super.onDetachedFromWindow();
    }

    public void addListener() {
        if (holder == null)
            return;
        BitmapDownloader bitmapDownloader = BitmapDownloader.getInstance(getContext().getApplicationContext());
        bitmapDownloader.setStateListener(holder);
    }

    public void removeListener() {
        if (holder == null)
            return;
        BitmapDownloader bitmapDownloader = BitmapDownloader.getInstance(getContext().getApplicationContext());
        bitmapDownloader.removeStateListener(holder);
    }

    public void setUrl(String val) {
        // A null URL is ignored, and the current URL and registration stay in place.
        if (val == null)
            return;
        if (holder != null)
            removeListener();
        url = val;
        holder = new BitmapDownloader.Holder();
        holder.listener = listener;
        holder.url = url;
        // Registration happens here, so a caller only needs setUrl followed by get.
        addListener();
    }

    public void get() {
        // Without a URL, get does nothing.
        if (url == null)
            return;
        BitmapDownloader.getInstance(getContext().getApplicationContext()).download(url);
    }

    public void onStart() {

    }

    public void onUpdate(long percentage, long downloadSpeed) {

    }

    public void onFail() {

    }

    public void onComplete() {

    }

    public void onCancelled() {

    }
}
