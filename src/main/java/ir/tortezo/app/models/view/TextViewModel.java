/*
 * Describes a text view through integer-keyed properties 25–30. The view type is stored as a byte,
 * and styles are bit flags combined with OR. Getters fall back when a key is absent: null text,
 * Color.BLACK, styles 0 and max lines -1.
 */
package ir.tortezo.app.models.view;

import android.graphics.Color;

/**
 * Represents a text view.
 */
public class TextViewModel extends ViewModel {

    public static final int SUBTYPE_LINK = 1;

    public static final int SUBTYPE_BUTTON = 2;

    public static final int TEXT = 25;

    public static final int TEXT_STYLE = 29;

    public static final int COLOR = 26;

    public static final int TEXT_SIZE = 27;

    public static final int VIEW_TYPE = 28;

    public static final int MAX_LINES = 30;


    /**
     * Values stored under VIEW_TYPE, narrowed to a byte by every setter.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_HTML = 1;

    public static final int TYPE_MARKDOWN = 2;


    /**
     * Bit flags for TEXT_STYLE. For example, STYLE_ITALIC | STYLE_BOLD gives 3.
     */
    public static final int STYLE_ITALIC = 1;

    public static final int STYLE_BOLD = 2;

    public TextViewModel(){
        super();
        setClassId(1);
    }

    /**
     * An int argument selects this overload, so new TextViewModel(1) sets the view type, not the
     * text.
     */
    public TextViewModel(int type){
        this();
        setViewType(type);
    }

    public TextViewModel(String text){
        this();
        setText(text);
    }


    public TextViewModel(String text, int viewType){
        this();
        setText(text, viewType);
    }

    public TextViewModel setText(String text){
        setProperty(TEXT, text);
        return this;
    }

    /**
     * Chains on the value that setProperty returns to store the view type as a byte, the same way
     * setViewType does.
     */
    public TextViewModel setText(String text, int viewType){
        setProperty(TEXT, text)
                .setProperty(VIEW_TYPE, (byte) viewType);
        return this;
    }

    public TextViewModel setViewType(int type){
        setProperty(VIEW_TYPE, (byte) type);
        return this;
    }

    public TextViewModel setColor(int color){
        setProperty(COLOR, color);
        return this;
    }

    public TextViewModel setStyles(int style){
        setProperty(TEXT_STYLE, style);
        return this;
    }

    public int getStyles(){
        Object val = getProperty(TEXT_STYLE);
        if(val == null){
            return 0;
        }
        return (int) val;
    }

    /**
     * ORs the bit into the current styles. For example, styles 1 followed by addStyle(2) stores 3.
     */
    public TextViewModel addStyle(int style){
        setStyles(getStyles() | style);
        return this;
    }

    /**
     * True only if every bit of style is set. With styles 1, hasStyle(3) is false, and hasStyle(0)
     * is always true.
     */
    public boolean hasStyle(int style){
        return (getStyles() & style) == style;
    }


    /**
     * Returns Color.BLACK when no color was set.
     */
    public int getColor(){
        Object val = getProperty(COLOR);
        if(val == null){
            return Color.BLACK;
        }
        return (int) val;
    }

    public String getText(){
        Object val = getProperty(TEXT);
        if(val == null){
            return null;
        }
        return val.toString();
    }

    /**
     * Returns -1 when unset. This class has no setter, so the value only comes through the
     * property store.
     */
    public int getMaxLines(){
        Object val = getProperty(MAX_LINES);
        if(val != null){
            return (int) val;
        }
        return -1;
    }
}
