/*
 * A ViewModel subtype with no properties of its own, identified only by class id 3.
 */
package ir.tortezo.app.models.view;

public class VideoViewModel extends ViewModel{

    public VideoViewModel(){
        setClassId(3);
    }

}
