/*
 * A group with class id 7. addTab(String, ViewModel) builds a TextViewModel from the label and
 * passes it, with the content, to the ViewModel overload.
 */
package ir.tortezo.app.models.view;

public class TabGroupModel extends ViewGroupModel {

    public TabGroupModel(){
        super();
        setClassId(7);
    }

    public TabGroupModel addTab(String label, ViewModel content){
        return addTab(createTab(label), content);
    }

    private ViewModel createTab(String title){
        return new TextViewModel(title);
    }

    public TabGroupModel addTab(ViewModel tab, ViewModel content){
        return this;
    }

}
