/*
 * Holds one search request and turns it to and from a BinaryArray. toBinary writes query, context,
 * pages and offset in that order, and parseBinary reads them back in the same order. The
 * mayHaveMore flag is never written, so a parsed instance keeps its default of true.
 */
package ir.tortezo.app.models.search;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.io.Serializable;

public class SearchQuery implements BinaryImp, Serializable{

    /**
     * Not part of the binary form. It is only changed by code outside these two methods.
     */
    public boolean mayHaveMore = true;

    public String query = null;

    public String context = null;

    public int pages = 0;

    public int offset = 0;

    public SearchQuery(){}

    public SearchQuery(String query){
        this.query = query;
    }

    public SearchQuery(String q, String context, int pages, int offset){
        query = q;
        this.context = context;
        this.pages = pages;
        this.offset = offset;
    }

    /**
     * A null context, or a BinaryMap.Null marker, leaves context as it was, which is null on a new
     * instance. The pages and offset casts unbox to int, so a missing or non-Integer value throws
     * instead of defaulting to 0.
     */
    public void parseBinary(BinaryBase base) throws Exception {
        BinaryArray ary = base.array();
        query = (String) ary.get();
        Object currentContext = ary.get();
        if(currentContext != null){
            if(!(currentContext instanceof BinaryMap.Null)){
                context = currentContext.toString();
            }
        }
        pages = (int) ary.get();
        offset = (int) ary.get();
    }

    public BinaryBase toBinary(){
        BinaryArray array = new BinaryArray(BinaryArray.newType(BinaryBase.TYPE_AHEAD, BinaryBase.FLAG_NULLABLE));
        array.add(query);
        array.add(context);
        array.add(pages);
        array.add(offset);
        return array;
    }

}
