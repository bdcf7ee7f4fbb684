/*
 * Decodes an input descriptor from a binary array: a type byte, a multi-choice flag and an
 * optional grid of keypad keys, built as KeyRow objects holding parsed keys. The raw input is kept
 * in binary, and toBinary hands it back unchanged.
 */
package ir.tortezo.app.models;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import ir.tortezo.app.views.KeyPadView;

import java.util.ArrayList;

public class InputObject implements BinaryImp {

    /**
     * Values for type; getDefault uses TYPE_INPUT with both flags false.
     */
    public static final byte TYPE_INPUT  = 0x01,
                             TYPE_KEYPAD = 0x02;

    public byte type         = TYPE_INPUT;
    public boolean isSkippable = false,
                   multiChoice = false;

    public BinaryBase binary = null;

    public ArrayList<KeyPadView.KeyRow> keys = new ArrayList<>();

    public static InputObject getDefault() {
        InputObject io = new InputObject();
        io.type        = TYPE_INPUT;
        io.isSkippable = false;
        io.multiChoice = false;
        return io;
    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {

        binary       = binaryBase;

        BinaryBase.dump(binaryBase);

        BinaryArray arr = binaryBase.array();

        type         = (byte)  arr.get(0);

        // Any positive byte counts as multi-choice; zero or a negative value means single choice.
        multiChoice  = ((byte) arr.get()) > 0;

        Object o1 = arr.get();

        // A Null marker leaves keys empty. Otherwise, each inner array becomes one KeyRow, and
        // each of its elements becomes one parsed Key in that row.
        if (!(o1 instanceof BinaryMap.Null)) {
            BinaryArray arr1 = (BinaryArray) o1;

            int count = arr1.getCount();

            for (int i = 0; i < count; i++) {
                BinaryArray arr2 = (BinaryArray) arr1.get(i);

                int count2 = arr2.getCount();

                KeyPadView.KeyRow r = new KeyPadView.KeyRow();

                ArrayList<KeyPadView.Key> keys = new ArrayList<>();

                for (int j = 0; j < count2; j++) {
                    Object o2 = arr2.get(j);
                    KeyPadView.Key k = new KeyPadView.Key();

                    k.parseBinary( (BinaryBase) o2);

                    r.keys.add(k);
                }

                this.keys.add(r);
            }
        }
    }

    @Override
    public BinaryBase toBinary() {
        return this.binary;
    }
}
