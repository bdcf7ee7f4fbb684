/*
 * A ViewModel subtype with no properties of its own, identified only by class id 4.
 */
package ir.tortezo.app.models.view;

public class BarViewModel extends ViewModel {

    public BarViewModel(){
        setClassId(4);
    }
}
