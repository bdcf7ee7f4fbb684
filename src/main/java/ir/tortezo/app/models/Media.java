/*
 * Parses a media entry from a binary map: a type byte, plus a source and a cover, each with a MIME
 * type. It also builds cover URLs from a base address and a size segment. Fields whose entry is
 * missing or a Null marker keep their null default.
 */
package ir.tortezo.app.models;

import android.util.Log;

import com.drasatro.fucktor.net.Config;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

public class Media implements BinaryImp {

    public  static final byte TYPE_IMAGE = 0x00,
                              TYPE_VIDEO = 0x01;

    public  byte   type          = TYPE_IMAGE;
    public  String src           = null,
                   srcMimeType   = null,
                   cover         = null,
                   coverMimeType = null;

    public String getCoverUrl(String size) {
        if (cover == null) return null;

        // Covers starting with "http" are returned as is. Otherwise, size is placed between the
        // Config.cover() base and the file name: size "s" and cover "x.jpg" give base + "s/x.jpg".
        return !cover.startsWith("http") ? Config.cover() + size + "/" + cover : cover;
    }

    public String getCoverUrl() {
        return getCoverUrl( Utils.getStringResource(R.string.original_cover_size) );
    }

    @Override
    public void parseBinary(BinaryBase binaryBase) throws Exception {
        BinaryMap map = binaryBase.map();

        // The entry is cast straight to byte, so it must be present and hold a Byte.
        type = (byte) map.get((byte) 6);

        Object src = map.get((byte) 47);

        if (src != null && !(src instanceof BinaryMap.Null))
            this.src = (String) src;

        Object srcMimeType = map.get((byte) 57);

        if (srcMimeType != null && !(srcMimeType instanceof BinaryMap.Null))
            this.srcMimeType = (String) srcMimeType;

        Object cover = map.get((byte) 4);

        if (cover != null && !(cover instanceof BinaryMap.Null))
            this.cover = (String) cover;

        Object coverMimeType = map.get((byte) 54);

        if (coverMimeType != null && !(coverMimeType instanceof BinaryMap.Null))
            this.coverMimeType = (String) coverMimeType;

        Log.d("Media", "parsed");
    }

    @Override
    public BinaryBase toBinary() {
        return null;
    }
}
