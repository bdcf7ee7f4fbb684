// Stand-in for the app's server: content search, map search, detail views and pages, in the binary format.
package ir.tortezo.stub.server;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {

    static final List<String> SEARCHED = Arrays.asList("disease", "drug", "service", "specialty", "post",
            "specialist", "service-center", "service-provider", "page");
    static final int SHOWN = 3, PAGE = 20;
    /** What a selected boolean flag is sent as: SearchFlag.toBinary and MapSearchQuery write 1 for selected. */
    static final byte SELECTED = 1;

    private final StubData data;

    ContentApi(StubData data) {
        this.data = data;
    }

    // ---- content/global: [query, context, pages, offset] -> ResultBundle

    BinaryArray search(BinaryArray q) throws Exception {
        String query = text(q.get(0)), context = text(q.get(1));
        int pages = (Integer) q.get(2), offset = (Integer) q.get(3);
        List<String> words = StubData.words(query);
        Map<String, List<JSONObject>> hits = new LinkedHashMap<>();
        for (String kind : SEARCHED) {
            List<JSONObject> found = find(kind, words);
            if (!found.isEmpty()) hits.put(kind, found);
        }
        BinaryMap kinds = new BinaryMap();
        BinaryArray selected = new BinaryArray();
        for (String kind : hits.keySet()) {
            kinds.put(kind, data.label(kind));
            if (context == null || context.equals(kind)) selected.add(kind);
        }
        BinaryArray flags = hits.isEmpty() ? null : arr(arr((byte) 2, (byte) 1, "type", "نوع مطلب", kinds, selected));
        BinaryArray sets = new BinaryArray();
        if (context == null) {
            int count = 0;
            for (Map.Entry<String, List<JSONObject>> e : hits.entrySet()) {
                List<JSONObject> items = e.getValue();
                BinaryArray more = items.size() > SHOWN ? arr(query == null ? "" : query, e.getKey(), PAGE, 0) : null;
                sets.add(arr(e.getKey(), data.label(e.getKey()), items(e.getKey(), items, 0, SHOWN), more));
                count += Math.min(SHOWN, items.size());
            }
            return arr(count, 0, null, flags, sets);
        }
        List<JSONObject> items = hits.containsKey(context) ? hits.get(context) : new ArrayList<JSONObject>();
        int size = pages > 0 ? pages : PAGE;
        BinaryArray page = items(context, items, offset, size);
        sets.add(arr(context, data.label(context), page, null));
        return arr(page.getCount(), offset, context, offset == 0 ? flags : null, sets);
    }

    private List<JSONObject> find(String kind, final List<String> words) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        final Map<JSONObject, Integer> scores = new HashMap<>();
        JSONArray all = data.list(kind);
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            int s = StubData.score(words, StubData.texts(o));
            if (s > 0) {
                found.add(o);
                scores.put(o, s);
            }
        }
        found.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = scores.get(b) - scores.get(a);
                return c != 0 ? c : a.optInt("id") - b.optInt("id");
            }
        });
        return found;
    }

    private BinaryArray items(String kind, List<JSONObject> list, int from, int count) throws Exception {
        BinaryArray items = new BinaryArray();
        for (int i = Math.max(0, from); i < list.size() && i < from + count; i++) {
            JSONObject o = list.get(i);
            BinaryArray stack = new BinaryArray();
            stack.add(text(o.getString("title"), 15, 0xFF212121, true));
            if (StubData.str(o, "summary") != null) stack.add(text(o.getString("summary"), 13, 0xFF757575, false));
            BinaryArray box = node(1, 6, 0, map(1, MATCH, 4, dp(12)), stack);
            items.add(arr((byte) 1, link(StubData.url(kind, o.getInt("id")), box)));
        }
        return items;
    }

    // ---- content/global/map: [query, flags, lat, lng, pages, offset] -> ResultBundle of map items

    BinaryArray map(BinaryArray q) throws Exception {
        String query = text(q.get(0));
        Object flagsIn = q.get(1);
        double lat = (Double) q.get(2), lng = (Double) q.get(3);
        int pages = (Integer) q.get(4), offset = (Integer) q.get(5);
        boolean located = lat != 0 || lng != 0;
        Set<String> kinds = new HashSet<>();
        boolean open24 = false;
        String radius = null;
        if (flagsIn instanceof BinaryMap) {
            BinaryMap f = (BinaryMap) flagsIn;
            for (int i = 0; i < f.getEntriesCount(); i++) {
                String key = "" + f.getKeyAtIndex(i);
                Object v = f.getValueAtIndex(i);
                if (key.equals("kind") && v instanceof BinaryArray) {
                    BinaryArray a = (BinaryArray) v;
                    for (int j = 0; j < a.getCount(); j++) kinds.add("" + a.get(j));
                } else if (key.equals("open24") && v instanceof Byte) {
                    open24 = (Byte) v != 0;
                } else if (key.equals("radius") && v instanceof String) {
                    radius = (String) v;
                }
            }
        }
        List<String> words = StubData.words(query);
        List<Object[]> found = new ArrayList<>();
        for (String kind : new String[]{"service-center", "service-provider"}) {
            JSONArray all = data.list(kind);
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                String kindName = data.root.getJSONObject("centerKinds").optString(o.getString("kind"));
                int score = StubData.score(words, o.getString("title"), kindName + " " + StubData.texts(o)[1]);
                double km = located ? km(lat, lng, o.getDouble("lat"), o.getDouble("lng")) : -1;
                if (score == 0 || (!kinds.isEmpty() && !kinds.contains(o.getString("kind")))
                        || (open24 && !o.optBoolean("open24"))
                        || (radius != null && located && km > Double.parseDouble(radius))) continue;
                double near = located ? 1 / (1 + km / 10) : 0;
                double relevance = words.isEmpty() ? near : 0.7 * score / (1 + 2 * words.size()) + 0.3 * near;
                found.add(new Object[]{kind, o, km, relevance, kindName});
            }
        }
        final boolean byDistance = located;
        found.sort(new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return byDistance ? Double.compare((Double) a[2], (Double) b[2]) : Double.compare((Double) b[3], (Double) a[3]);
            }
        });
        BinaryArray items = new BinaryArray();
        for (int i = Math.max(0, offset); i < found.size() && i < offset + (pages > 0 ? pages : PAGE); i++) {
            Object[] f = found.get(i);
            JSONObject o = (JSONObject) f[1];
            String description = f[4] + (o.optBoolean("open24") ? "، شبانه‌روزی" : "") + " - تلفن: " + o.optString("phone");
            items.add(arr((byte) 2, o.getString("title"), description, StubData.str(o, "address"),
                    o.getDouble("lat"), o.getDouble("lng"), f[3], StubData.url((String) f[0], o.getInt("id"))));
        }
        BinaryMap kindNames = new BinaryMap();
        for (String k : StubData.keys(data.root.getJSONObject("centerKinds"))) {
            kindNames.put(k, data.root.getJSONObject("centerKinds").getString(k));
        }
        BinaryArray kindSel = new BinaryArray();
        for (String k : kinds) kindSel.add(k);
        BinaryArray radiusSel = radius == null ? new BinaryArray() : arr(radius);
        BinaryArray flags = arr(
                arr((byte) 2, (byte) 1, "kind", "نوع مرکز", kindNames, kindSel),
                arr((byte) 1, "open24", "شبانه‌روزی", open24 ? SELECTED : (byte) (1 - SELECTED)),
                arr((byte) 2, (byte) 0, "radius", "فاصله", map("2", "تا ۲ کیلومتر", "10", "تا ۱۰ کیلومتر", "50", "تا ۵۰ کیلومتر"), radiusSel));
        return arr(items.getCount(), offset, null, flags, arr(arr("map", data.label("service-center"), items, null)));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- content/<kind>/view/<seg>/<id> -> the map that kind's parseBinary reads; null when unknown

    BinaryMap view(String kind, int id) throws Exception {
        JSONObject o = data.item(kind, id);
        if (o == null) return null;
        String title = o.getString("title"), summary = StubData.str(o, "summary");
        switch (kind) {
            case "disease":
                return map((byte) 9, StubData.str(o, "en"), (byte) 10, title, (byte) 11, StubData.str(o, "idiom"),
                        (byte) 12, StubData.str(o, "other"), (byte) 13, StubData.str(o, "short"), (byte) 4, media(o),
                        (byte) 14, strings(o.optJSONObject("info")), (byte) 15, strings(o.optJSONObject("detail")),
                        (byte) 72, relations(o));
            case "drug":
                return map((byte) 'B', title, (byte) 'C', StubData.str(o, "en"), (byte) 0x11, StubData.str(o, "generic"),
                        (byte) 13, StubData.str(o, "short"), (byte) 4, media(o), (byte) 14, strings(o.optJSONObject("info")),
                        (byte) 15, strings(o.optJSONObject("detail")), (byte) 72, relations(o));
            case "service":
                return map((byte) 10, title, (byte) 4, media(o), (byte) 15, strings(o.optJSONObject("detail")),
                        (byte) 72, relations(o));
            case "specialty":
                return map((byte) 10, title, (byte) 9, StubData.str(o, "en"), (byte) 3, summary, (byte) 4, media(o),
                        (byte) 72, relations(o));
            case "post":
                return map((byte) 2, title, (byte) 3, summary, (byte) 22, summary, (byte) 19, o.optString("content"),
                        (byte) 4, media(o), (byte) 72, relations(o));
            case "service-center":
                BinaryArray specialists = new BinaryArray(), services = new BinaryArray();
                JSONArray ids = o.optJSONArray("specialists");
                for (int i = 0; ids != null && i < ids.length(); i++) specialists.add(attachment("specialist/" + ids.getInt(i)));
                JSONArray providers = data.list("service-provider");
                for (int i = 0; i < providers.length(); i++) {
                    if (providers.getJSONObject(i).optInt("center") == id) {
                        services.add(attachment("service-provider/" + providers.getJSONObject(i).getInt("id")));
                    }
                }
                ids = o.optJSONArray("services");
                for (int i = 0; ids != null && i < ids.length(); i++) services.add(attachment("service/" + ids.getInt(i)));
                return map((byte) 2, title, (byte) 59, summary, (byte) 29, o.getInt("state"), (byte) 30, StubData.str(o, "city"),
                        (byte) 31, StubData.str(o, "address"), (byte) 32, o.getDouble("lat"), (byte) 33, o.getDouble("lng"),
                        (byte) 34, StubData.str(o, "postal"), (byte) 35, o.getInt("plack"), (byte) 36, StubData.str(o, "phone"),
                        (byte) 37, specialists, (byte) 38, services);
            case "service-provider":
                return map((byte) 2, title, (byte) 3, summary, (byte) 35, o.getInt("plack"), (byte) 70, StubData.str(o, "nationalCode"),
                        (byte) 36, StubData.str(o, "phone"), (byte) 41, o.has("center") ? attachment("service-center/" + o.getInt("center")) : null,
                        (byte) 31, StubData.str(o, "address"), (byte) 30, StubData.str(o, "city"), (byte) 29, o.getInt("state"));
            case "specialist":
                JSONObject center = data.item("service-center", o.optInt("center"));
                BinaryMap m = map((byte) 2, title, (byte) 3, summary, (byte) 39, StubData.str(o, "code"),
                        (byte) 40, o.has("specialty") ? attachment("specialty/" + o.getInt("specialty")) : null,
                        (byte) 41, center == null ? null : attachment("service-center/" + center.getInt("id")));
                if (center != null) {
                    map(m, (byte) 31, StubData.str(center, "address"), (byte) 30, StubData.str(center, "city"),
                            (byte) 29, center.getInt("state"), (byte) 35, center.getInt("plack"), (byte) 36, StubData.str(center, "phone"));
                }
                return m;
            default:
                return null;
        }
    }

    private BinaryMap media(JSONObject o) {
        String cover = StubData.str(o, "cover");
        return cover == null ? null
                : map((byte) 6, (byte) 0, (byte) 47, cover, (byte) 57, "image/png", (byte) 4, cover, (byte) 54, "image/png");
    }

    private BinaryArray attachment(String ref) throws Exception {
        JSONObject o = data.item(ref);
        return arr(o.getString("title"), o.optString("summary", ""), StubData.url(ref), media(o));
    }

    /** The item's links grouped by kind, under the kind's label. */
    private BinaryMap relations(JSONObject o) throws Exception {
        Map<String, BinaryArray> groups = new LinkedHashMap<>();
        JSONArray links = o.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            String ref = links.getString(i);
            if (data.item(ref) == null) continue;
            String label = data.label(ref.substring(0, ref.lastIndexOf('/')));
            if (!groups.containsKey(label)) groups.put(label, new BinaryArray());
            groups.get(label).add(attachment(ref));
        }
        BinaryMap m = new BinaryMap();
        for (Map.Entry<String, BinaryArray> e : groups.entrySet()) m.put(e.getKey(), e.getValue());
        return m;
    }

    private static BinaryMap strings(JSONObject o) throws Exception {
        BinaryMap m = new BinaryMap();
        for (String k : StubData.keys(o)) m.put(k, o.getString(k));
        return m;
    }

    // ---- content/graph/node?id= -> [Long id, Integer 1, title, view-model] or [Long id, Integer 0, Integer status, msg]

    BinaryArray page(String id) throws Exception {
        long pageId;
        try {
            pageId = Long.parseLong(id.trim());
        } catch (Exception e) {
            return arr(0L, 0, 400, "شناسه صفحه نامعتبر است");
        }
        JSONObject page = data.item("page", (int) pageId);
        if (page == null) return arr(pageId, 0, 404, "صفحه پیدا نشد");
        BinaryArray children = new BinaryArray();
        JSONArray blocks = page.getJSONArray("blocks");
        for (int i = 0; i < blocks.length(); i++) children.add(block(blocks.getJSONObject(i)));
        return arr(pageId, 1, page.getString("title"),
                node(1, 6, 1, map(1, MATCH, 2, MATCH, 4, dp(8), 18, 0xFFFFFFFF), children));
    }

    private BinaryArray block(JSONObject b) throws Exception {
        int height = dp(b.optInt("height", 150));
        if (b.has("h")) return text(b.getString("h"), 18, 0xFF304494, true);
        if (b.has("p")) return text(b.getString("p"), 14, 0xFF212121, false);
        if (b.has("img")) return node(0, 2, 0, map(1, MATCH, 2, height, 120, b.getString("img"), 130, 0xFFE0E0E0), null);
        if (b.has("card")) return node(1, 1, 0, map(1, MATCH, 4, dp(12)), arr(text(b.getString("card"), 14, 0xFF212121, false)));
        if (b.has("slider")) {
            BinaryArray images = new BinaryArray();
            JSONArray names = b.getJSONArray("slider");
            for (int i = 0; i < names.length(); i++) images.add(node(0, 2, 0, map(1, MATCH, 2, height, 120, names.getString(i), 130, 0xFFE0E0E0), null));
            return node(1, 5, 0, map(1, MATCH, 2, height), images);
        }
        if (b.has("map")) {
            JSONArray p = b.getJSONArray("map");
            return node(0, 5, 0, map(1, MATCH, 2, height, 150, p.getDouble(0), 151, p.getDouble(1), 152, (byte) 1), null);
        }
        if (b.has("link")) {
            return link(b.getString("link"), node(1, 6, 0, map(1, MATCH, 4, dp(10)),
                    arr(text(b.getString("text"), 15, 0xFF0087F5, false))));
        }
        if (b.has("table")) {
            JSONArray rows = b.getJSONArray("table");
            BinaryArray cells = new BinaryArray(), rules = new BinaryArray();
            for (int r = 0; r < rows.length(); r++) {
                JSONArray row = rows.getJSONArray(r);
                rules.add(arr((byte) row.length(), null, arr((byte) -1)));
                for (int c = 0; c < row.length(); c++) cells.add(text(row.getString(c), 14, 0xFF212121, r == 0, dp(0)));
            }
            return node(1, 8, 0, map(1, MATCH, 4, dp(8), 81, rules), cells);
        }
        return node(0, 6, 0, map(1, MATCH, 2, dp(1), 7, dp(8), 8, dp(8), 18, 0xFFDDDDDD), null);
    }

    // ---- view-model nodes: [isGroup, classId, subtype, properties (Integer keys), children]

    static final int MATCH = 1 << 29;

    static int dp(int n) {
        return 2 << 29 | n;
    }

    static BinaryArray node(int group, int cls, int sub, BinaryMap props, BinaryArray children) {
        BinaryArray a = arr((byte) group, (byte) cls, (byte) sub, props);
        if (group != 0) a.add(children);
        return a;
    }

    static BinaryArray text(String text, int sp, int color, boolean bold) {
        return text(text, sp, color, bold, MATCH);
    }

    static BinaryArray text(String text, int sp, int color, boolean bold, int width) {
        BinaryMap p = map(1, width, 25, text, 26, color, 27, dp(sp));
        if (bold) p.put(29, 2);
        return node(0, 1, 0, p, null);
    }

    static BinaryArray link(String uri, BinaryArray child) {
        return node(1, 3, 0, map(1, MATCH, 40, uri), arr(child));
    }

    // ---- binary helpers

    static BinaryArray arr(Object... values) {
        BinaryArray a = new BinaryArray();
        for (Object v : values) a.add(v);
        return a;
    }

    static BinaryMap map(Object... kv) {
        return map(new BinaryMap(), kv);
    }

    static BinaryMap map(BinaryMap m, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String text(Object o) {
        return o == null || o instanceof BinaryMap.Null ? null : o.toString();
    }
}
