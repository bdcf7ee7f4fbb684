/*
 * Models an attachment with a title, text content, an id and optional media, filled from the
 * binary array format. parseBinaryArray turns a whole array into a list by running parseBinary on
 * each element, and getCoverUrl builds a cover link from the media.
 */
package ir.tortezo.app.models;

import com.drasatro.fucktor.net.Config;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment implements BinaryImp {
	public String title = "";
	public String content = "";
	public Media media = null;
	public String id = null;
	
	public static final ArrayList<Attachment> parseBinaryArray(BinaryArray array) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		// A failure stops the loop and is only printed, so the list holds the attachments parsed
		// before it; if the third element fails, the first two come back.
		try {
			int count = array.getCount();
			for(int i = 0; i < count; ++i) {
				Attachment attachment = new Attachment();
				attachment.parseBinary((BinaryBase) array.get(i));
				attachments.add(attachment);
			}
		} catch(Exception ignore) {
			ignore.printStackTrace();
		}
		return attachments;
	}
	
	public static final ArrayList<Attachment> parseJSONArray(JSONArray array) {
		// FIXME: not implemented yet
		return null;
	}

    /**
     * A cover starting with "http" is returned as is; one such as "a.jpg" becomes Config.cover() +
     * "64/a.jpg". Returns null without media or cover.
     */
    public String getCoverUrl() {
        if (media != null && media.cover != null) {
            if (media.cover.startsWith("http")) {
                return media.cover;
            } else {
                return Config.cover() + "64/" + media.cover;
            }
        }
        return null;
    }
	
	@Override
	public BinaryBase toBinary() {
		return null;
	}

	@Override
	public void parseBinary(BinaryBase o) throws Exception {
		// Successive get() calls fill title, content, id and media in that order; media stays null
		// when the fourth value is null or BinaryMap.Null.
		BinaryArray array = o.array();
		title = (String) array.get();
		content = (String) array.get();
		id = (String) array.get();
		Object media = array.get();
		if(media != null && !(media instanceof BinaryMap.Null)) {
			Media m = new Media();
			m.parseBinary((BinaryBase) media);
			this.media = m;
		}
			
	}
	
	public static final Attachment parseJSONObject(JSONObject object) {
		// FIXME: not implemented yet
		return null;
	}
}
