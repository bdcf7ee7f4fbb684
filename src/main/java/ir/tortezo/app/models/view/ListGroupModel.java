/*
 * A group whose list style is held in the subtype. The static factories are the only route that
 * sets it, because the subtype constructor is private. The public no-arg constructor leaves the
 * subtype unset.
 */
package ir.tortezo.app.models.view;

public class ListGroupModel extends ViewGroupModel{

    /**
     * Values passed to setSubtype by the factories below.
     */
    public static final int SUBTYPE_NUMBER = 0;
    public static final int SUBTYPE_BULLET = 1;
    public static final int SUBTYPE_WIZARD = 2;

    public ListGroupModel(){
        super();
        setClassId(4);
    }

    private ListGroupModel(int subtype){
        this();
        setSubtype(subtype);
    }

    public static final ListGroupModel newBulletList(){
        return new ListGroupModel(SUBTYPE_BULLET);
    }

    public static final ListGroupModel newNumberList(){
        return new ListGroupModel(SUBTYPE_NUMBER);
    }

    public static final ListGroupModel newWizardList(){
        return new ListGroupModel(SUBTYPE_WIZARD);
    }
}
