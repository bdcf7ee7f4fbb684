package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.util.Log;

import com.drasatro.fucktor.net.Config;

import ir.tortezo.app.models.view.ImageViewModel;
import ir.tortezo.app.views.URLCircleImageView;

/**
 * The image view which extends the URL image view
 * to ability to create image view from image model.
 *
 */
public class ModelImageView extends URLCircleImageView {

    /**
     * Creates an image view with the given context.
     *
     * @param context the context.
     */
    public ModelImageView(Context context) {
        super(context);
    }

    /**
     * Reads a given model and applies this information
     * into this image view.
     *
     * @param m the model.
     * @return this image view.
     */
    public ModelImageView from(ImageViewModel m) {
        int id = m.getSubTypeId();
        // only the rounded sub type keeps the circular shape
        if(id != ImageViewModel.SUBTYPE_ROUNDED) {
            setDisableCircularTransformation(true);
        }

        String uri = m.getImageUri();
        Log.d("ModelImageView", "uri = " + uri);

        img.setFillColor(m.getFillColor());

        // With a null URI nothing is loaded and only the fill color applies; otherwise the URI is
        // rewritten by Config.image, then the URL is set and loading starts.
        if(uri != null) {
            uri = Config.image(uri);
            Log.d("ModelImageView", "new uri = " + uri);
            setUrl(uri);
            addListener();
            get();
        }
        return this;
    }

}
