/*
 * Keeps a list of TableRow descriptors and mirrors it into the RULES property as a BinaryArray
 * with one serialized row per entry. Each addRow or removeRow call rebuilds RULES from the whole
 * list. parseBinary lets the superclass restore properties first, then mineRows rebuilds the row
 * list from RULES and skips BinaryMap.Null entries. Each TableRow holds a column count plus
 * optional shrink and stretch column lists, where -1 matches every column.
 */
package ir.tortezo.app.models.view;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

public class TableGroupModel extends ViewGroupModel {

    /**
     * Property key under which generateRules stores the serialized rows and from which mineRows
     * reads them.
     */
    public static final int RULES = 81;
    /**
     * The list that generateRules serializes. mineRows replaces it with a new list.
     */
    private ArrayList<TableRow> rows = new ArrayList<>();

    public TableGroupModel(){
        super();
        setClassId(8);
    }

    /**
     * Regenerates the full array on each call, so its cost grows with the number of rows.
     */
    private void updateRules(){
        setProperty(RULES, generateRules());
    }

    /**
     * Appends rows in argument order. Even with no arguments, RULES is rewritten, giving an empty
     * array when there are no rows.
     */
    public TableGroupModel addRow(TableRow... rows){
        for(TableRow row : rows){
            this.rows.add(row);
        }
        updateRules();
        return this;
    }

    public TableGroupModel removeRow(TableRow row){
        rows.remove(row);
        updateRules();
        return this;
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from ArrayList before RULES is
     * rebuilt.
     */
    public TableGroupModel removeRow(int index){
        rows.remove(index);
        updateRules();
        return this;
    }

    /**
     * Returns the live list. Changes made through it do not reach RULES until the next addRow or
     * removeRow.
     */
    public ArrayList<TableRow> getRows(){
        return rows;
    }

    /**
     * When RULES is absent, the current rows are kept. Otherwise the list is replaced, so rows
     * added before parsing are dropped. Each entry that is not a BinaryMap.Null marker is cast to
     * BinaryBase and parsed into a fresh TableRow.
     */
    private void mineRows() throws Exception {
        Object result = getProperty(RULES);
        if(result == null){
            return ;
        }
        rows = new ArrayList<>();
        BinaryArray array = (BinaryArray) result;
        final int count = array.getCount();
        for(int i = 0; i < count; i++){
            Object currentResult = array.get(i);
            if(currentResult instanceof BinaryMap.Null){
                continue;
            }
            BinaryBase tableRowResult = (BinaryBase) currentResult;
            TableRow row = new TableRow();
            row.parseBinary(tableRowResult);
            rows.add(row);
        }
    }

    /**
     * The superclass must parse first, since mineRows reads RULES from the properties it restores.
     */
    @Override
    public void parseBinary(BinaryBase base) throws Exception {
        super.parseBinary(base);

        mineRows();
    }

    /**
     * Serializes rows in list order, which is the order mineRows later restores.
     */
    private BinaryArray generateRules(){
        BinaryArray array = new BinaryArray();
        for(TableRow row : rows){
            array.add(row.toBinary());
        }
        return array;
    }

    /**
     * Column layout for one table row. A null list means no column matches, and -1 inside a list
     * matches any column.
     */
    public static final class TableRow implements BinaryImp{

        /**
         * Column indices to shrink. Null means none, and an entry of -1 means all.
         */
        private int[] shrinks = null;

        private int[] stretchs = null;

        /**
         * Sent as a single byte, so values outside -128..127 wrap. For example, 200 becomes -56.
         */
        private int cols = 0;

        public TableRow(){}

        public TableRow(int cols){
            this.cols = cols;
        }

        /**
         * Keeps the varargs array itself, so an array passed in directly stays shared with the
         * caller. Calling it with no arguments stores an empty array, which matches no column.
         */
        public TableRow shrink(int... cols){
            shrinks = cols;
            return this;
        }

        public int cols() {
            return cols;
        }

        public TableRow stretch(int... cols){
            stretchs = cols;
            return this;
        }
        /**
         * Scans the whole list. With shrinks {2, 5}, col 5 returns true and col 3 returns false.
         * With {-1}, any col returns true.
         */
        public boolean isShrinked(int col){
            if(shrinks != null){
                for(int i = 0; i < shrinks.length; i++){
                    if(shrinks[i] == -1){
                        return true;
                    }
                    if(shrinks[i] == col){
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Same matching rules as isShrinked, applied to the stretch list.
         */
        public boolean isStretched(int col){
            if(stretchs != null){
                for(int i = 0; i < stretchs.length; i++){
                    if(stretchs[i] == -1){
                        return true;
                    }
                    if(stretchs[i] == col){
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Reads cols, then the shrink list, then the stretch list, which is the order toBinary
         * writes them. Null or BinaryMap.Null leaves a list unchanged. Each entry is read as a
         * byte and sign-extended, so -1 survives the round trip as -1.
         */
        @Override
        public void parseBinary(BinaryBase base) throws Exception {
            BinaryBase.dump(base);
            BinaryArray array = base.array();
            cols = (byte) array.get(0);
            Object shrinksResult = array.get();
            if(shrinksResult != null){
                if(!(shrinksResult instanceof BinaryMap.Null)){
                    BinaryArray shrinksArray = (BinaryArray) shrinksResult;
                    int count = shrinksArray.getCount();
                    shrinks = new int[count];
                    for(int i = 0; i < count; i++){
                        byte val = (byte) shrinksArray.get(i);
                        shrinks[i] = val;
                    }
                }
            }

            Object stretchsResult = array.get();
            if(stretchsResult != null){
                if(!(stretchsResult instanceof BinaryMap.Null)){
                    BinaryArray stretchsArray = (BinaryArray) stretchsResult;
                    int count = stretchsArray.getCount();
                    stretchs = new int[count];
                    for(int i = 0; i < count; i++){
                        byte val = (byte) stretchsArray.get(i);
                        stretchs[i] = val;
                    }
                }
            }
        }

        /**
         * Writes null in place of a missing list so the shrink and stretch slots stay at fixed
         * positions. Every value is narrowed to a byte.
         */
        @Override
        public BinaryBase toBinary() {
            BinaryArray array = new BinaryArray();
            array.add((byte) cols);
            if(shrinks == null){
                array.add(null);
            }else{
                BinaryArray shrinksArray = new BinaryArray();
                for(int i : shrinks){
                    shrinksArray.add((byte) i);
                }
                array.add(shrinksArray);
            }
            if(stretchs == null){
                array.add(null);
            }else{
                BinaryArray stretchsArray = new BinaryArray();
                for(int i : stretchs){
                    stretchsArray.add((byte) i);
                }
                array.add(stretchsArray);
            }
            return array;
        }

        /**
         * Debug text. The stretch list is printed before the shrink list.
         */
        @Override
        public String toString(){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("cols = " + cols);

            if(stretchs == null){
                stringBuilder.append(", stretchs = null");
            }else{
                stringBuilder.append(", sterchs = [");
                for(int i : stretchs){
                    stringBuilder.append(", " + i);
                }
                stringBuilder.append("]");
            }

            if(shrinks == null){
                stringBuilder.append(", shrinks = null");
            }else{
                stringBuilder.append(", shrinks = [");
                for(int i : shrinks){
                    stringBuilder.append(", " + i);
                }
                stringBuilder.append("]");
            }
            return stringBuilder.toString();

        }
    }
}
