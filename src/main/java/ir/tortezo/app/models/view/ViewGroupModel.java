/*
 * Base for group models. It holds an ordered list of child ViewModels that is created lazily and
 * treated as empty while null. Adding or removing a child calls onAddedTo or onRemovedFrom on it,
 * and addChild also gives the child this group's state-change listener.
 */
package ir.tortezo.app.models.view;

import java.util.ArrayList;

/**
 * Every Group View Model must extend this.
 */
public class ViewGroupModel extends ViewModel {

    /**
     * Stays null until the first addChild or setChildren call. Callers of getChildren must handle
     * null.
     */
    private ArrayList<ViewModel> children = null;

    /**
     * Detaches every old child before attaching the new ones, and null clears the group. Unlike
     * addChild, it does not pass the listener to the children.
     */
    void setChildren(ArrayList<ViewModel> arr){
        if(children != null){
            for(ViewModel model : children){
                model.onRemovedFrom(this);
            }
        }
        children = arr;
        if(children != null){
            for(ViewModel model : children){
                model.onAddedTo(this);
            }
        }
    }

    public ArrayList<ViewModel> getChildren(){
        return children;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no children, just as list.get does for an
     * out-of-range index.
     */
    public ViewModel getChildAt(int i){
        if(children == null){
            throw new IndexOutOfBoundsException();
        }
        return children.get(i);
    }

    public int getChildCount(){
        return children == null ? 0 : children.size();
    }

    public ViewGroupModel addChild(ViewModel child){
        if(children == null){
            children = new ArrayList<>();
        }
        // The listener is set before the child joins the list, so it is already in place when
        // onAddedTo runs.
        child.setOnStateChangedListener(getOnStateChangedListener());
        children.add(child);
        child.onAddedTo(this);
        return this;
    }

    public ViewGroupModel addChild(int i, ViewModel child){
        if(children == null){
            children = new ArrayList<>();
        }
        child.setOnStateChangedListener(getOnStateChangedListener());
        children.add(i, child);
        child.onAddedTo(this);
        return this;
    }

    /**
     * Removes by equals. onRemovedFrom is called only when a matching child was actually removed.
     */
    public boolean removeChild(ViewModel child){
        if(children == null){
            return false;
        }
        boolean result = children.remove(child);
        if(result){
            child.onRemovedFrom(this);
        }
        return result;
    }

    /**
     * An out-of-range index throws from ArrayList.remove. Otherwise the result is true when the
     * removed entry was non-null.
     */
    public boolean removeChild(int i){
        if(children == null){
            return false;
        }
        ViewModel model = children.remove(i);
        if(model != null){
            model.onRemovedFrom(this);
        }
        return model != null;
    }

}
