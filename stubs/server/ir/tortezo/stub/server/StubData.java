// Stand-in for the app's server: the data file it answers from, with lookups and text matching.
package ir.tortezo.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class StubData {

    static final String SITE = "http://site.example/";

    final JSONObject root;
    final File media;

    StubData(File file) throws Exception {
        root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        media = new File(file.getParentFile(), "media");
    }

    JSONArray list(String kind) {
        JSONArray a = root.optJSONArray(kind);
        return a == null ? new JSONArray() : a;
    }

    JSONObject item(String kind, int id) {
        JSONArray a = list(kind);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i);
        }
        return null;
    }

    /** "kind/id" as the data's links write it. */
    JSONObject item(String ref) {
        int i = ref.lastIndexOf('/');
        try {
            return i < 0 ? null : item(ref.substring(0, i), Integer.parseInt(ref.substring(i + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The URL the app opens for an item: content items by AttachmentDialogShower, pages by the deep link. */
    static String url(String kind, int id) {
        return "page".equals(kind) ? SITE + "content/graph/node?id=" + id : SITE + "content/" + kind + "/" + id;
    }

    static String url(String ref) {
        int i = ref.lastIndexOf('/');
        return url(ref.substring(0, i), Integer.parseInt(ref.substring(i + 1)));
    }

    String label(String kind) throws Exception {
        return root.getJSONObject("kinds").optString(kind, kind);
    }

    static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key, null);
    }

    /** Lower case, Arabic letters and digits folded to their Persian/ASCII forms, ZWNJ as space. */
    static String norm(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toLowerCase().toCharArray()) {
            if (c == 'ي' || c == 'ى') c = 'ی';
            else if (c == 'ك') c = 'ک';
            else if (c == '\u200c') c = ' ';
            else if (c >= '۰' && c <= '۹') c = (char) ('0' + c - '۰');
            else if (c >= '٠' && c <= '٩') c = (char) ('0' + c - '٠');
            b.append(c);
        }
        return b.toString().trim();
    }

    static List<String> words(String query) {
        List<String> w = new ArrayList<>();
        for (String s : norm(query).split("\\s+")) if (s.length() > 0) w.add(s);
        return w;
    }

    /**
     * 0 when some word of the query is missing from the texts; otherwise 1 plus 2 for each word found in
     * the first text (the title) and 1 for each found in the rest. An empty query matches everything.
     */
    static int score(List<String> words, String... texts) {
        int score = 1;
        for (String w : words) {
            int s = 0;
            for (int i = 0; i < texts.length && s == 0; i++) {
                if (norm(texts[i]).contains(w)) s = i == 0 ? 2 : 1;
            }
            if (s == 0) return 0;
            score += s;
        }
        return score;
    }

    /** The texts an item is searched by, its title first. */
    static String[] texts(JSONObject o) throws Exception {
        StringBuilder rest = new StringBuilder();
        for (String k : new String[]{"en", "idiom", "short", "generic", "summary", "city", "address"}) {
            if (str(o, k) != null) rest.append(str(o, k)).append(' ');
        }
        JSONArray blocks = o.optJSONArray("blocks");
        for (int i = 0; blocks != null && i < blocks.length(); i++) {
            JSONObject b = blocks.getJSONObject(i);
            for (String k : new String[]{"h", "p", "text"}) if (b.has(k)) rest.append(b.getString(k)).append(' ');
        }
        return new String[]{o.optString("title"), rest.toString()};
    }

    static Iterable<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        if (o != null) for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }
}
