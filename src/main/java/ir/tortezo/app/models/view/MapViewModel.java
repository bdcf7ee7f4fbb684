/*
 * Stores latitude and longitude as Double properties under LAT and LNG, and a lock flag as a byte
 * under IS_LOCKED. The getters return 0 or false when a key is absent.
 */
package ir.tortezo.app.models.view;

public class MapViewModel extends ViewModel {

    /**
     * Kept as a plain field rather than in the property store that holds the coordinates.
     */
    public boolean animated = false;

    public static final int LAT = 150;

    public static final int LNG = 151;

    public static final int IS_LOCKED = 152;

    public MapViewModel(){
        setClassId(5);
    }

    /**
     * Values are boxed as Double, which matches the (double) casts in getLat and getLong.
     */
    public MapViewModel(double latitude, double longitude){
        this();
        setProperty(LAT, latitude);
        setProperty(LNG, longitude);
    }

    public MapViewModel setCoordinates(double latitude, double longitude){
        setProperty(LAT, latitude);
        setProperty(LNG, longitude);
        return this;
    }

    public double getLat(){
        Object obj = getProperty(LAT);
        if(obj != null){
            return (double) obj;
        }
        return 0;
    }

    public double getLong(){
        Object obj = getProperty(LNG);
        if(obj != null){
            return (double) obj;
        }
        return 0;
    }

    /**
     * True only when the stored Byte equals 1. Any other byte gives false, and a non-Byte value
     * makes the cast throw.
     */
    public boolean isLocked(){
        Object obj = getProperty(IS_LOCKED);
        if(obj != null){
            return ((byte) obj) == 1;
        }
        return false;
    }

}
