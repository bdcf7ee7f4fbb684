/*
 * Decodes a page from a binary array: a page id, a type number and then type-specific data. parse
 * builds a ViewablePage for type 1 or a FailedPage for type 0, sets the id, and lets that subclass
 * read the rest from the same array. Any other type gives null. The base parseBinary throws, so
 * pages must be created through parse.
 */
package ir.tortezo.app.models;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;

import ir.tortezo.app.models.view.ViewModel;

public class Page implements BinaryImp {

    public static final int PAGE_TYPE_FAILED   = 0;
    public static final int PAGE_TYPE_VIEWABLE = 1;

    private long pageId = 0;

    public Page setPageId(long pageId) {
        this.pageId = pageId;
        return this;
    }

    public void parseBinary(BinaryBase binaryBase) throws Exception {
        throw new Exception();
    }

    public static final Page parse(BinaryBase binaryBase) throws Exception {
        BinaryArray array = binaryBase.array();

        // The casts require the id element to be a Long and the type element an Integer.
        long pageId = (long) array.get();

        Page page = null;

        int type = (int) array.get();

        if (type == PAGE_TYPE_VIEWABLE ) {
            page = new ViewablePage().setPageId(pageId);
            // The subclass receives the same array object that supplied the id and type.
            page.parseBinary(array);
        }
        else if (type == PAGE_TYPE_FAILED) {
            page = new FailedPage().setPageId(pageId);
            page.parseBinary(array);
        }

        return page;
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }

    public static final class ViewablePage extends Page {

        private String title = null;

        public String getTitle() {
            return this.title;
        }

        private ViewModel page;

        public ViewModel getPageView() {
            return this.page;
        }

        @Override
        public void parseBinary(BinaryBase binaryBase) throws Exception {
            BinaryArray array = binaryBase.array();

            // The title is read as a string, and the element after it must be a BinaryBase that
            // ViewModel.parse turns into the page's view model.
            title = BinaryBase.getString(array);

            Object o = array.get();

            page  = ViewModel.parse( (BinaryBase) o );
        }
    }

    public static final class FailedPage extends Page {

        /**
         * Stays 0 until parseBinary reads the status element.
         */
        private int    status = 0;
        private String msg;

        public void parseBinary(BinaryBase binaryBase) throws Exception {
            BinaryArray array = binaryBase.array();

            status = (int)    array.get();
            msg    = BinaryBase.getString(array);
        }

        public String getMessage() {
            return this.msg;
        }

        public int getStatus() {
            return status;
        }

    }

}
