/*
 * A group that carries a link string under property key URI (40). The String constructor and
 * setLink write the same property, and getUri returns its toString, or null when unset.
 */
package ir.tortezo.app.models.view;

public class LinkGroupModel extends ViewGroupModel {

    public static final int URI = 40;

    public LinkGroupModel(String uri){
        this();
        setProperty(URI, uri);
    }

    public LinkGroupModel(){
        super();
        setClassId(3);
    }

    public LinkGroupModel setLink(String url){
        setProperty(URI, url);
        return this;
    }

    public String getUri(){
        Object property = getProperty(URI);
        if(property == null){
            return null;
        }
        return property.toString();
    }
}
