/*
 * A group whose orientation is stored as a byte under ORIENTATION. The default constructor writes
 * VERTICAL, and the private constructor behind newHorizontal and newVertical overwrites it.
 * isVertical and isHorizontal both compare against getOrientation.
 */
package ir.tortezo.app.models.view;

public class StackGroupModel extends ViewGroupModel{

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    public static final int SUBTYPE_CACHEABLE = 1;

    public static final int ORIENTATION = 61;

    public StackGroupModel(){
        super();
        // The orientation is written before the class id. The private constructor then replaces
        // this default after this() returns.
        setProperty(ORIENTATION, (byte) VERTICAL);
        setClassId(6);
    }

    private StackGroupModel(int orientation){
        this();
        setProperty(ORIENTATION, (byte) orientation);
    }

    public static final StackGroupModel newHorizontal(){
        return new StackGroupModel(HORIZONTAL);
    }

    public static final StackGroupModel newVertical(){
        return new StackGroupModel(VERTICAL);
    }

    /**
     * Falls back to VERTICAL when the property is missing. The stored Byte is widened to int, so 2
     * reads back as HORIZONTAL.
     */
    public int getOrientation(){
        Object result = getProperty(ORIENTATION);
        if(result == null){
            return VERTICAL;
        }
        return (byte) result;
    }

    public boolean isVertical(){
        return getOrientation() == VERTICAL;
    }

    public boolean isHorizontal(){
        return getOrientation() == HORIZONTAL;
    }
}
