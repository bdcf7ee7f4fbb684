/*
 * Turns a byte-array completion into a callback that receives the bytes parsed as a BinaryBase.
 */
package com.drasatro.fucktor.net;

import com.solnelor.BinaryBase;

abstract public class HttpBinaryListener extends HttpListener {


    abstract public void onComplete(BinaryBase binaryBase);
    @Override
    public void onComplete(byte[] data){
        BinaryBase binaryBase = null;
        try {
            binaryBase = BinaryBase.parse(data);
            onComplete(binaryBase);
        } catch (Exception e) {
            e.printStackTrace();
            // binaryBase is still null here when parse threw.
            onComplete(binaryBase);
        }
    }
}
