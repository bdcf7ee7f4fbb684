// Stand-in for the app's server: lab-test forms, drug interactions and the diagnosis chat, in JSON.
package ir.tortezo.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ToolsApi {

    /** One diagnosis chat: the question it stands at and the points each disease (by id) has gathered. */
    static final class Diag {
        String node;
        JSONObject entryPoint;
        final Map<String, Double> scores = new HashMap<>();
    }

    private final StubData data;

    ToolsApi(StubData data) {
        this.data = data;
    }

    static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("msg", msg));
    }

    // ---- medical/lab-test

    JSONObject labTests() throws Exception {
        JSONArray tests = new JSONArray(), all = data.list("lab-test");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            tests.put(new JSONObject().put("id", t.getInt("id")).put("title", t.getString("title"))
                    .put("description", t.optString("description")));
        }
        return new JSONObject().put("tests", tests);
    }

    /** The form (values == null) or its interpretation: field errors, else diseases scored by the rules. */
    JSONObject labForm(int id, JSONObject values) throws Exception {
        JSONObject test = data.item("lab-test", id);
        if (test == null) return error(404, "آزمایش پیدا نشد");
        JSONObject out = new JSONObject().put("id", id).put("title", test.getString("title"))
                .put("description", test.optString("description"));
        JSONArray fields = new JSONArray(), defs = test.getJSONArray("fields");
        if (values == null) {
            for (int i = 0; i < defs.length(); i++) fields.put(field(defs.getJSONObject(i)));
            return out.put("fields", fields).put("messages", messages(test.optString("hint", null)));
        }
        Map<String, String> entered = new HashMap<>();
        Map<String, Double> numbers = new HashMap<>();
        boolean failed = false;
        for (int i = 0; i < defs.length(); i++) {
            JSONObject f = defs.getJSONObject(i);
            String key = f.getString("key"), v = StubData.norm(values.optString(key)).replace('٫', '.').replace('/', '.');
            String err = null;
            if (v.isEmpty()) {
                err = "وارد کردن این مقدار الزامی است";
            } else if (f.getString("type").equals("radio")) {
                if (!f.getJSONObject("values").has(v)) err = "یکی از گزینه‌ها را انتخاب کنید";
            } else {
                try {
                    double d = Double.parseDouble(v);
                    if (f.getString("type").equals("integer") && d != Math.rint(d)) err = "یک عدد صحیح وارد کنید";
                    else if (d < f.getDouble("min") || d > f.getDouble("max")) {
                        err = "مقدار باید بین " + num(f.getDouble("min")) + " و " + num(f.getDouble("max")) + " باشد";
                    }
                    numbers.put(key, d);
                } catch (NumberFormatException e) {
                    err = "یک عدد معتبر وارد کنید";
                }
            }
            entered.put(key, v);
            JSONObject field = field(f);
            if (err != null) {
                field.put("errors", new JSONArray().put(err));
                failed = true;
            }
            fields.put(field);
        }
        out.put("fields", fields);
        if (failed) return out.put("messages", messages("لطفا خطاهای فرم را اصلاح کنید."));

        // Each numeric value against its normal range (by the value of the field named in normalBy).
        Map<String, String> level = new HashMap<>();
        Set<String> critical = new HashSet<>();
        List<String> abnormal = new ArrayList<>();
        for (int i = 0; i < defs.length(); i++) {
            JSONObject f = defs.getJSONObject(i);
            String key = f.getString("key");
            if (!numbers.containsKey(key)) continue;
            double d = numbers.get(key);
            Object normal = f.get("normal");
            JSONArray range = normal instanceof JSONObject ? ((JSONObject) normal).getJSONArray(entered.get(test.getString("normalBy")))
                    : (JSONArray) normal;
            level.put(key, d < range.getDouble(0) ? "low" : d > range.getDouble(1) ? "high" : "normal");
            JSONArray crit = f.optJSONArray("critical");
            if (crit != null && (d < crit.getDouble(0) || d > crit.getDouble(1))) critical.add(key);
            if (!level.get(key).equals("normal")) {
                abnormal.add(f.getString("title") + " " + (level.get(key).equals("low") ? "پایین" : "بالا"));
            }
        }
        JSONArray diseases = new JSONArray(), rules = test.getJSONArray("rules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i), when = rule.getJSONObject("when");
            int total = 0, met = 0;
            boolean emergency = false;
            for (String key : StubData.keys(when)) {
                total++;
                if (numbers.containsKey(key) && holds(when.getString(key), numbers.get(key), level.get(key))) {
                    met++;
                    emergency |= critical.contains(key);
                }
            }
            if (met == 0) continue;
            JSONObject d = new JSONObject().put("full_name", rule.getString("name")).put("fa_name", rule.getString("name"))
                    .put("percentage", 100.0 * met / total).put("emergency", emergency);
            if (rule.has("disease")) d.put("uri", StubData.url("disease", rule.getInt("disease")));
            diseases.put(d);
        }
        String summary = abnormal.isEmpty() ? "همه مقادیر در محدوده طبیعی هستند."
                : "مقادیر خارج از محدوده طبیعی: " + String.join("، ", abnormal);
        return out.put("diseases", diseases).put("messages", messages(summary));
    }

    private static JSONObject field(JSONObject def) throws Exception {
        JSONObject f = new JSONObject().put("type", def.getString("type")).put("key", def.getString("key"))
                .put("title", def.getString("title"));
        if (def.has("values")) f.put("values", def.getJSONObject("values"));
        return f;
    }

    /** "low"/"high" against the normal range, or ">=x", "<=x", ">x", "<x", "a-b". */
    private static boolean holds(String cond, double v, String level) {
        if (cond.equals("low") || cond.equals("high")) return cond.equals(level);
        if (cond.startsWith(">=")) return v >= Double.parseDouble(cond.substring(2));
        if (cond.startsWith("<=")) return v <= Double.parseDouble(cond.substring(2));
        if (cond.startsWith(">")) return v > Double.parseDouble(cond.substring(1));
        if (cond.startsWith("<")) return v < Double.parseDouble(cond.substring(1));
        String[] r = cond.split("-");
        return v >= Double.parseDouble(r[0]) && v <= Double.parseDouble(r[1]);
    }

    private static String num(double d) {
        return d == Math.rint(d) ? "" + (long) d : "" + d;
    }

    private static JSONArray messages(String... texts) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) a.put(new JSONObject().put("text", texts[i]).put("order", i));
        }
        return a;
    }

    // ---- medical/interaction

    JSONObject interactionSearch(String q) throws Exception {
        JSONArray items = new JSONArray();
        List<String> words = StubData.words(q);
        for (String kind : new String[]{"drug", "disease", "service"}) {
            JSONArray all = data.list(kind);
            for (int i = 0; i < all.length() && !words.isEmpty() && StubData.norm(q).length() >= 2; i++) {
                JSONObject o = all.getJSONObject(i);
                if (StubData.score(words, o.getString("title") + " " + o.optString("en") + " " + o.optString("generic")) > 0) {
                    items.put(new JSONObject().put("title", o.getString("title")).put("id", "" + o.getInt("id")).put("type", kind));
                }
            }
        }
        return new JSONObject().put("items", items);
    }

    /** The interactions of the data among every pair of the picked items, most severe first. */
    JSONObject interactionFind(JSONObject picked) throws Exception {
        Set<String> refs = new HashSet<>();
        String[][] groups = {{"drugIds", "drug"}, {"diseaseIds", "disease"}, {"serviceIds", "service"}};
        for (String[] g : groups) {
            JSONArray ids = picked.optJSONArray(g[0]);
            for (int i = 0; ids != null && i < ids.length(); i++) refs.add(g[1] + "/" + ids.get(i));
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.list("interaction");
        for (int i = 0; i < all.length(); i++) {
            JSONObject x = all.getJSONObject(i);
            if (!refs.contains(x.getString("a")) || !refs.contains(x.getString("b"))) continue;
            JSONArray models = new JSONArray();
            for (String ref : new String[]{x.getString("a"), x.getString("b")}) {
                models.put(new JSONObject().put("type", ref.substring(0, ref.indexOf('/'))).put("uri", StubData.url(ref))
                        .put("title", data.item(ref).getString("title")));
            }
            found.add(new JSONObject().put("severity", x.getInt("severity")).put("models", models).put("properties", x.getJSONObject("props")));
        }
        found.sort((a, b) -> b.optInt("severity") - a.optInt("severity"));
        return new JSONObject().put("items", new JSONArray(found));
    }

    // ---- medical/diagnosis: a question tree; each answer adds points to diseases, the last one scores them

    Diag create(String start) throws Exception {
        JSONObject tree = data.root.getJSONObject("diagnosis");
        Diag d = new Diag();
        d.node = tree.getString("root");
        JSONObject root = node(d.node);
        JSONObject disease = null;
        try {
            disease = start == null ? null : data.item("disease", Integer.parseInt(start.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (start != null && root.getJSONObject("entries").has(start)) {
            d.entryPoint = new JSONObject().put("type", "symptom").put("title", root.getJSONObject("entries").getString(start));
            d.node = answer(d, root, start);
        } else if (disease != null && disease.has("ddx")) {
            d.entryPoint = new JSONObject().put("type", "disease").put("title", disease.getString("title"))
                    .put("uri", StubData.url("disease", disease.getInt("id")));
            d.node = disease.getString("ddx");
        }
        return d;
    }

    JSONObject question(Diag d, boolean greet) throws Exception {
        JSONObject n = node(d.node);
        JSONObject option = new JSONObject().put("type", n.getString("type"));
        if (n.has("entries")) option.put("entries", n.getJSONObject("entries"));
        return new JSONObject().put("type", "question").put("entryPoint", d.entryPoint == null ? JSONObject.NULL : d.entryPoint)
                .put("result", new JSONObject().put("ok", true)).put("options", new JSONArray().put(option))
                .put("messages", greet ? messages(data.root.getJSONObject("diagnosis").getString("greeting"), n.getString("text"))
                        : messages(n.getString("text")));
    }

    /** Takes the answer {"type", "value"}: the next question, the result (then d.node is null), or the same question with an error. */
    JSONObject talk(Diag d, JSONObject answer) throws Exception {
        JSONObject n = node(d.node);
        String type = n.getString("type"), err = null;
        if (!type.equals(answer.optString("type"))) {
            err = "لطفا به همین سوال پاسخ دهید.";
        } else if (type.equals("input")) {
            try {
                double v = Double.parseDouble(StubData.norm(answer.optString("value")).replace('٫', '.'));
                if (v < n.getDouble("min") || v > n.getDouble("max")) {
                    err = "عددی بین " + num(n.getDouble("min")) + " و " + num(n.getDouble("max")) + " وارد کنید.";
                } else {
                    JSONArray ranges = n.getJSONArray("ranges");
                    for (int i = 0; i < ranges.length(); i++) {
                        JSONObject r = ranges.getJSONObject(i);
                        if (!r.has("below") || v < r.getDouble("below")) {
                            add(d, r.optJSONObject("w"));
                            break;
                        }
                    }
                    d.node = n.optString("next", null);
                }
            } catch (NumberFormatException e) {
                err = "لطفا یک عدد وارد کنید.";
            }
        } else {
            JSONArray values = type.equals("check") ? answer.optJSONArray("value") : new JSONArray().put(answer.optString("value"));
            for (int i = 0; values != null && i < values.length(); i++) {
                if (!n.getJSONObject("entries").has(values.optString(i))) values = null;
            }
            if (values == null || (type.equals("radio") && values.optString(0).isEmpty())) {
                err = "لطفا یکی از گزینه‌ها را انتخاب کنید.";
            } else if (type.equals("radio")) {
                d.node = answer(d, n, values.getString(0));
            } else {
                for (int i = 0; i < values.length(); i++) add(d, n.optJSONObject("w") == null ? null : n.getJSONObject("w").optJSONObject(values.getString(i)));
                d.node = n.optString("next", null);
            }
        }
        if (err != null) {
            return question(d, false).put("messages", new JSONArray())
                    .put("result", new JSONObject().put("ok", false).put("error", new JSONObject().put("code", 1).put("msg", err)));
        }
        return d.node != null ? question(d, false) : result(d);
    }

    /** A radio answer: adds its points and gives the next node (null at the end). */
    private String answer(Diag d, JSONObject n, String key) throws Exception {
        add(d, n.optJSONObject("w") == null ? null : n.getJSONObject("w").optJSONObject(key));
        Object next = n.opt("next");
        return next instanceof JSONObject ? ((JSONObject) next).optString(key, null) : (String) next;
    }

    private static void add(Diag d, JSONObject w) throws Exception {
        for (String id : StubData.keys(w)) d.scores.merge(id, w.getDouble(id), Double::sum);
    }

    private JSONObject result(Diag d) throws Exception {
        JSONObject tree = data.root.getJSONObject("diagnosis");
        double total = 0, max = 0;
        for (double s : d.scores.values()) {
            total += s;
            max = Math.max(max, s);
        }
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(d.scores.entrySet());
        ranked.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JSONArray diseases = new JSONArray();
        for (Map.Entry<String, Double> e : ranked) {
            JSONObject disease = data.item("disease", Integer.parseInt(e.getKey()));
            if (disease == null || e.getValue() <= 0 || diseases.length() == 4) continue;
            diseases.put(new JSONObject().put("full_name", disease.getString("title"))
                    .put("percentage", Math.round(1000 * e.getValue() / total) / 10.0).put("nearness", e.getValue() / max)
                    .put("uri", StubData.url("disease", disease.getInt("id"))).put("emergency", disease.optBoolean("emergency")));
        }
        return new JSONObject().put("type", "result").put("entryPoint", d.entryPoint == null ? JSONObject.NULL : d.entryPoint)
                .put("result", new JSONObject().put("ok", true)).put("diseases", diseases)
                .put("messages", messages(tree.getString(diseases.length() > 0 ? "result" : "none")));
    }

    private JSONObject node(String name) throws Exception {
        return data.root.getJSONObject("diagnosis").getJSONObject("nodes").getJSONObject(name);
    }
}
