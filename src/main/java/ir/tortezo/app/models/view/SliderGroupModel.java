/*
 * A ViewGroupModel subtype that adds nothing beyond setting class id 5.
 */
package ir.tortezo.app.models.view;

public class SliderGroupModel extends ViewGroupModel {

    public SliderGroupModel(){
        super();
        setClassId(5);
    }

}
