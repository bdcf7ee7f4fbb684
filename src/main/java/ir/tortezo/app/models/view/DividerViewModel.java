/*
 * A ViewModel whose default constructor sets WIDTH to createSize(SIZE_MATCH, 0). The sized
 * constructors chain to it first, then write their own WIDTH and HEIGHT ints.
 */
package ir.tortezo.app.models.view;

public class DividerViewModel extends ViewModel {

    public DividerViewModel(){
        setClassId(6);
        setProperty(Properties.WIDTH, createSize(SIZE_MATCH, 0));
    }

    public DividerViewModel(int width, int height){
        this();
        setProperty(Properties.WIDTH, width);
        setProperty(Properties.HEIGHT, height);
    }

    /**
     * Only HEIGHT is replaced, so WIDTH keeps the match-size default.
     */
    public DividerViewModel(int height){
        this();
        setProperty(Properties.HEIGHT, height);
    }

}
