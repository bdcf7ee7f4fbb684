package ir.tortezo.app.models.view;

/**
 *
 * Groups multiple UI elements into a floating card.
 *
 */
public class CardGroupModel extends ViewGroupModel {

    public static final int SUBTYPE_MATERIAL = 1;

    public CardGroupModel(){
        super();
        setClassId(1);
    }

    /**
     * Stores type as the subtype. SUBTYPE_MATERIAL is the only named value.
     */
    public CardGroupModel(int type){
        this();
        setSubtype(type);
    }

}
