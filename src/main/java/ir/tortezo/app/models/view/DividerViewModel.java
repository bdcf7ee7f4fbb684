package ir.tortezo.app.models.view;

public class DividerViewModel extends ViewModel {

    public DividerViewModel(){
        setClassId(6);
        // property 1 is the width, property 2 the height
        setProperty(1, createSize(1, 0));
    }

    public DividerViewModel(int width, int height){
        this();
        setProperty(1, width);
        setProperty(2, height);
    }

    /**
     * Keeps the default width from the no-arg constructor and overrides only the height.
     */
    public DividerViewModel(int height){
        this();
        setProperty(2, height);
    }

}
