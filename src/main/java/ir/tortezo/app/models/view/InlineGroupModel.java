/*
 * A ViewGroupModel subtype that adds nothing beyond setting class id 2.
 */
package ir.tortezo.app.models.view;

public class InlineGroupModel extends ViewGroupModel {

    public InlineGroupModel(){
        super();
        setClassId(2);
    }

}
