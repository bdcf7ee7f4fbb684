/*
 * A frame that holds a circular image filled by URL from a shared BitmapDownloader. setUrl records
 * the URL and builds a Holder that pairs it with this view's listener. addListener registers that
 * holder with the downloader, and get asks the downloader to fetch the URL. The listener's
 * onComplete puts the bitmap into the image. setUrl does not register the holder itself, so
 * registration depends on a separate addListener call. Detaching unregisters it.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drasatro.fucktor.net.BitmapDownloader;
import de.hdodenhof.circleimageview.CircleImageView;

public class URLCircleImageView extends FrameLayout {

    /**
     * Public so callers can configure the circular image directly.
     */
    public CircleImageView img;
    private BitmapDownloader.DownloadListener listener;
    private String url = null;
    private BitmapDownloader.Holder holder;

    public URLCircleImageView(Context context) {
        super(context);
        init();
    }

    public URLCircleImageView(Context context, AttributeSet attrs) {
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
        img = new CircleImageView(getContext());
        img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(img);
        // Only onComplete does anything. Start, progress, failure and cancellation events are
        // ignored.
        listener = new BitmapDownloader.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onUpdate(long percentage, long downloadSpeed) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onComplete(Bitmap btm) {
                try {
                    // An exception while setting the bitmap is printed and swallowed, so it does
                    // not leave the callback.
                    img.setImageBitmap(btm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters when the view leaves the window. A later attach does not register again,
        // because onAttachedToWindow only calls super.
        removeListener();
        super.onDetachedFromWindow();
    }

    public void addListener() {
        // With no setUrl yet there is no holder, so this returns without contacting the
        // downloader.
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

    public void setDisableCircularTransformation(boolean val) {
        img.setDisableCircularTransformation(val);
    }

    public void setUrl(String val) {
        // A null URL is ignored, and the previous URL and holder stay in place.
        if (val == null)
            return;
        // The old holder is unregistered before it is replaced, so it does not stay registered
        // alongside the new one.
        if (holder != null)
            removeListener();
        url = val;
        holder = new BitmapDownloader.Holder();
        holder.listener = listener;
        holder.url = url;
    }

    public void get() {
        // Nothing is fetched until a URL has been set.
        if (url == null)
            return;
        BitmapDownloader.getInstance(getContext().getApplicationContext()).download(url);
    }
}
