/*
 * Describes an image and its thumbnail as integer-keyed properties in the inherited property
 * store. Constructors chain so that each one adds properties on top of a simpler one. Fluent
 * setters return this so calls can be chained. Getters fall back when a key is absent: null for
 * strings, 0 for numbers, true for auto-download and false for show-progress.
 */
package ir.tortezo.app.models.view;

/**
 * Represents an Image view.
 */
public class ImageViewModel extends ViewModel {

    public static final int SUBTYPE_ROUNDED = 1;

    /**
     * Property keys for the full image. The THUMB_ keys 125–129 mirror IMAGE_ keys 120–124 in the
     * same order for the thumbnail.
     */
    public static final int IMAGE_URI = 120;

    public static final int IMAGE_WIDTH = 121;

    public static final int IMAGE_HEIGHT = 122;

    public static final int IMAGE_MIMETYPE = 123;

    public static final int IMAGE_SIZE = 124;

    /**
     * Thumbnail keys. Each one has a setter and a getter parallel to its IMAGE_ counterpart.
     */
    public static final int THUMB_URI = 125;

    public static final int THUMB_WIDTH = 126;

    public static final int THUMB_HEIGHT = 127;

    public static final int THUMB_MIMETYPE = 128;

    public static final int THUMB_SIZE = 129;

    public static final int FILL_COLOR = 130;

    public static final int SHOW_PROGRESS = 131;

    public static final int AUTO_DOWNLOAD = 132;

    /**
     * Sets only the class id. Every other constructor reaches this one through this(...) chaining.
     */
    public ImageViewModel(){
        setClassId(2);
    }

    public ImageViewModel(String uri){
        this();
        setProperty(IMAGE_URI, uri);
    }

    public ImageViewModel(String uri, String mimeType){
        this();
        setProperty(IMAGE_URI, uri);
        setProperty(IMAGE_MIMETYPE, mimeType);
    }

    /**
     * Runs the uri constructor first, so the class id and IMAGE_URI are already set before
     * IMAGE_SIZE is added.
     */
    public ImageViewModel(String uri, int size){
        this(uri);
        setProperty(IMAGE_SIZE, size);
    }

    public ImageViewModel(String uri, String mimeType, int size){
        this(uri, mimeType);
        setProperty(IMAGE_SIZE, size);
    }

    public ImageViewModel(String uri, int width, int height){
        this(uri);
        setProperty(IMAGE_WIDTH, width);
        setProperty(IMAGE_HEIGHT, height);
    }

    /**
     * Runs the uri/width/height constructor and then adds the MIME type. For example, ("a",
     * "image/png", 10, 20) stores URI "a", WIDTH 10 and HEIGHT 20, then MIMETYPE "image/png".
     */
    public ImageViewModel(String uri, String mimeType, int width, int height){
        this(uri, width, height);
        setProperty(IMAGE_MIMETYPE, mimeType);
    }

    public ImageViewModel(String uri, String mimeType, int width, int height, int size){
        this(uri, mimeType, width, height);
        setProperty(IMAGE_SIZE, size);
    }

    public ImageViewModel setAutoDownload(boolean val){
        setProperty(AUTO_DOWNLOAD, val);
        return this;
    }

    /**
     * Absence means true, so auto-download is on unless setAutoDownload(false) was called. A
     * stored value that is not a Boolean makes the cast throw ClassCastException.
     */
    public boolean getAutoDownload(){
        Object property = getProperty(AUTO_DOWNLOAD);
        if(property == null){
            return true;
        }
        return (boolean) property;
    }

    public ImageViewModel setShowProgress(boolean val){
        setProperty(SHOW_PROGRESS, val);
        return this;
    }

    /**
     * The default is the opposite of getAutoDownload: with no stored value, no progress is shown.
     */
    public boolean getShowProgress(){
        Object property = getProperty(SHOW_PROGRESS);
        if(property == null){
            return false;
        }
        return (boolean) property;
    }

    public ImageViewModel setImageDimension(int width, int height){
        setProperty(IMAGE_WIDTH, width);
        setProperty(IMAGE_HEIGHT, height);
        return this;
    }

    public ImageViewModel setImageSize(int size){
        setProperty(IMAGE_SIZE, size);
        return this;
    }

    public ImageViewModel setImageMimeType(String mimeType){
        setProperty(IMAGE_MIMETYPE, mimeType);
        return this;
    }

    public ImageViewModel setImageUri(String uri){
        setProperty(IMAGE_URI, uri);
        return this;
    }

    public ImageViewModel setImageUri(String uri, String mimeType){
        setImageUri(uri);
        setImageMimeType(mimeType);
        return this;
    }

    public ImageViewModel setThumbDimension(int width, int height){
        setProperty(THUMB_WIDTH, width);
        setProperty(THUMB_HEIGHT, height);
        return this;
    }

    public ImageViewModel setThumbSize(int size){
        setProperty(THUMB_SIZE, size);
        return this;
    }

    public ImageViewModel setThumbMimeType(String mimeType){
        setProperty(THUMB_MIMETYPE, mimeType);
        return this;
    }

    public ImageViewModel setThumbUri(String uri){
        setProperty(THUMB_URI, uri);
        return this;
    }

    public ImageViewModel setThumbUri(String uri, String mimeType){
        setThumbUri(uri);
        setThumbMimeType(mimeType);
        return this;
    }

    /**
     * Uses toString on the stored value, so a non-String value still comes back as text. Returns
     * null only when the key is unset.
     */
    public String getImageUri(){
        Object property = getProperty(IMAGE_URI);
        if(property == null){
            return null;
        }
        return property.toString();
    }

    /**
     * Returns 0 when unset. The cast needs an Integer, so a value stored as another numeric type,
     * such as a Long, would throw ClassCastException.
     */
    public int getImageWidth(){
        Object property = getProperty(IMAGE_WIDTH);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    public int getImageHeight(){
        Object property = getProperty(IMAGE_HEIGHT);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    public String getImageMimeType(){
        Object property = getProperty(IMAGE_MIMETYPE);
        if(property == null){
            return null;
        }
        return property.toString();
    }

    public int getImageSize(){
        Object property = getProperty(IMAGE_SIZE);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    /**
     * The thumbnail getters use the same defaults as the image getters: null for the URI and MIME
     * type, and 0 for width, height and size.
     */
    public String getThumbUri(){
        Object property = getProperty(THUMB_URI);
        if(property == null){
            return null;
        }
        return property.toString();
    }

    public int getThumbWidth(){
        Object property = getProperty(THUMB_WIDTH);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    public int getThumbHeight(){
        Object property = getProperty(THUMB_HEIGHT);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    public String getThumbMimeType(){
        Object property = getProperty(THUMB_MIMETYPE);
        if(property == null){
            return null;
        }
        return property.toString();
    }
    public int getThumbSize(){
        Object property = getProperty(THUMB_SIZE);
        if(property == null){
            return 0;
        }
        return (int) property;
    }

    /**
     * Returns 0 when unset. This class has no setter for FILL_COLOR, so the value only arrives
     * through the generic property store.
     */
    public int getFillColor(){
        Object property = getProperty(FILL_COLOR);
        if(property == null){
            return 0;
        }
        return (int) property;
    }


}
