package ir.tortezo.app.views.modelview;

import android.content.Context;
import android.widget.FrameLayout;

import ir.tortezo.app.models.view.VideoViewModel;

/**
 * The video model view.
 *
 */
public class ModelVideoView extends FrameLayout {

    /**
     * Constructs a video view.
     *
     * @param context the context.
     */
    public ModelVideoView(Context context) {
        // Only the code constructor exists, so this view can be built in code but not inflated
        // from XML.
        super(context);
    }

    /**
     * Reads a video model and applies it attributes into
     * this video view.
     *
     * @param m the video model.
     * @return this video model view.
     */
    public ModelVideoView from(VideoViewModel m) {
        return this;
    }
}
