/*
 * Holds a lab test parsed from JSON: id, messages, title, description, input fields and scored
 * diseases. parseJSONObject fills these from optional keys, sorting fields by key and diseases by
 * falling percentage. Each field's value is set in code, not parsed. update merges a newer LabTest
 * into this one and keeps the local field values, and getData gathers the current values into one
 * JSON object keyed by field key.
 */
package ir.tortezo.app.models;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabTest {

    private int id = -1;

    private ArrayList<String> msgs        = null;

    private String title       = null,
                   description = null;

    private ArrayList<Field> fields = null;

    private ArrayList<Disease> diseases = null;

    /**
     * Every element must be a JSON object. getJSONObject throws otherwise, and the exception
     * aborts the whole list.
     */
    public static final ArrayList<LabTest> parseJSONArray(JSONArray array) throws Exception {
        ArrayList<LabTest> labs = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            LabTest lab = parseJSONObject( array.getJSONObject(i) );

            if (lab != null)
                labs.add(lab);
        }

        return labs;
    }

    /**
     * A missing key leaves its default: id -1, null title, description, messages, fields and
     * diseases.
     */
    public static final LabTest parseJSONObject(JSONObject object) throws Exception {
        LabTest lab = new LabTest();

        if (object.has("id"))
            lab.id = object.getInt("id");

        // Messages may be missing or JSON null. Each element must be an object whose "text" string
        // is kept, in order.
        if (object.has("messages") && !object.isNull("messages")) {
            Log.d("LabTest", "message = " + object.get("messages"));

            ArrayList<String> array = new ArrayList<>();
            JSONArray items = object.getJSONArray("messages");

            for (int i = 0; i < items.length(); i++)
                array.add( items.getJSONObject(i).getString("text") );

            lab.msgs = array;
        }

        if (object.has("title"))
            lab.title = object.getString("title");

        if (object.has("description"))
            lab.description = object.getString("description");

        if (object.has("fields")) {
            JSONArray fields = object.getJSONArray("fields");
            lab.fields = Field.parseJSONArray(fields);

            if (lab.fields != null) {
                // Keys are compared with case-sensitive String.compareTo, so "b", "A", "a" sort to
                // "A", "a", "b".
                Collections.sort(lab.fields, new Comparator<Field>() {
                    @Override
                    public int compare(Field lhs, Field rhs) {
                        return lhs.getKey().compareTo(rhs.getKey());
                    }
                });
            }
        }

        if (object.has("diseases")) {
            JSONArray disease = object.getJSONArray("diseases");

            lab.diseases = Disease.parseJSONArray(disease);

            // rhs is compared to lhs, giving a descending order: 20.5, 75, 3 become 75, 20.5, 3.
            Collections.sort(lab.diseases, new Comparator<Disease>() {
                @Override
                public int compare(Disease lhs, Disease rhs) {
                    return Double.compare( rhs.getPercentage() , lhs.getPercentage() );
                }
            });
        }

        return lab;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public ArrayList<String> getMessages() { return msgs; }

    public String getDescription() { return description; }

    public ArrayList<Field> getFields() {
        return fields;
    }

    public ArrayList<Disease> getDiseases() { return diseases; }

    private void setDiseases(ArrayList<Disease> diseases) {
        this.diseases = diseases;
    }

    /**
     * Matches on the other field's key, not on identity.
     */
    public Field getField(Field ofield) {
        return getField(ofield.getKey());
    }

    /**
     * Returns the first field whose key equals okey ignoring case, or null when there are no
     * fields or no match.
     */
    public Field getField(String okey) {
        if (getFields() != null)
            for (Field f : getFields()) {
                if (f.getKey().equalsIgnoreCase(okey))
                    return f;
            }

        return null;
    }

    public void removeField(String key) {
        removeField(getField(key));
    }

    /**
     * List.remove uses equals, which Field does not override, so only this exact instance is
     * removed.
     */
    public void removeField(Field field) {
        if (field == null) return;

        if (getFields() != null)
            getFields().remove(field);
    }

    private void setFields(ArrayList<Field> fields) { this.fields = fields; }

    private void setMessages(ArrayList<String> msg) { this.msgs = msg; }

    private void setTitle(String title) { this.title = title; }

    private void setDescription(String description) { this.description = description; }

    /**
     * Messages, description and title are always taken from o, even when they are null. Each field
     * in o gets the value of this object's field with the same key (case-insensitive), so values
     * held here survive a refresh, while unmatched fields keep their own value. If o has no
     * fields, this object's fields are kept with their errors cleared and are also handed to o. In
     * the end, this takes o's field list and diseases, so o is changed as well.
     */
    public void update(LabTest o) {
        if (o == null) return;

        setMessages(o.getMessages());
        setDescription(o.getDescription());
        setTitle(o.getTitle());

        if (o.getFields() != null)
            for (Field of : o.getFields()) {
                Field f = getField(of);

                if (f == null) continue;

                of.setValue(f.getValue());
            }
        else {

            if (getFields() != null)
                for (Field f : getFields()) {
                    f.setErrors(null);
                }

            o.setFields(getFields());
        }

        setFields(o.getFields());
        setDiseases(o.getDiseases());
    }

    /**
     * Each field's key maps to its value. With org.json, putting a null value removes the key, so
     * fields without a value are left out, and a later field with a duplicate key overwrites an
     * earlier one.
     */
    public JSONObject getData() throws Exception {
        JSONObject o = new JSONObject();

        if (getFields() != null)
            for (Field f : getFields()) {
                o.put(f.getKey(), f.getValue());
            }

        return o;
    }

    public String getFirstMessage() {
        Log.d("LabTest", "getFirstMessage() = " + msgs);
        // Returns null when messages are missing or empty.
        return msgs != null && msgs.size() > 0 ? msgs.get(0) : null;
    }

    /**
     * Single disease holder
     */
    public static final class Disease {

        private String fullName, faName,
                       uri;

        /**
         * Defaults to 0 when "percentage" is missing, which places such a disease after any
         * positive score.
         */
        private double percentage;
        private boolean isEmergency = false;

        public static final ArrayList<Disease> parseJSONArray(JSONArray array) throws Exception {
            ArrayList<Disease> items = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                Disease disease = parseJSONObject( array.getJSONObject(i) );

                if (disease != null)
                    items.add(disease);
            }

            return items;
        }

        public static final Disease parseJSONObject(JSONObject object) throws Exception {
            Disease disease = new Disease();

            if (object.has("full_name"))
                disease.fullName = object.getString("full_name");

            if (object.has("fa_name"))
                disease.faName = object.getString("fa_name");

            if (object.has("percentage"))
                disease.percentage = object.getDouble("percentage");

            // Only uri is guarded against JSON null; the other keys are checked with has() alone.
            if (object.has("uri") && !object.isNull("uri"))
                disease.uri = object.getString("uri");

            if (object.has("emergency"))
                disease.isEmergency = object.getBoolean("emergency");

            return disease;
        }

        public boolean isEmergency() {
            return this.isEmergency;
        }

        public String getFormattedPercentage() {
            // The ".#" pattern keeps at most one fraction digit and no forced integer digit, using
            // default-locale symbols: 42.37 gives "42.4", 0.5 gives ".5", 12.0 gives "12".
            DecimalFormat decimalFormat = new DecimalFormat(".#");
            return decimalFormat.format(percentage);
        }

        public String getUri() { return uri; }

        public String getFullName() {
            return fullName;
        }

        public double getPercentage() { return percentage; }
    }

    /**
     * Field item holder
     */
    public static class Field {

        /**
         * Null unless "errors" is present; it then holds either the single string or each array
         * element as text.
         */
        private ArrayList<String> errs;

        private String               type  = null,
                                     key   = null,
                                     title = null;

        private HashMap<String, String> values = null;

        public static final ArrayList<Field> parseJSONArray(JSONArray array) throws Exception {
            ArrayList<Field> fields = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                Field field = parseJSONObject( array.getJSONObject(i) );

                if (field != null)
                    fields.add(field);
            }

            return fields;
        }

        public static final Field parseJSONObject(JSONObject object) throws Exception {
            Field field = new Field();

            // type, key and title are required: getString throws when one is missing, and the
            // whole array parse fails.
            field.type  = object.getString("type");
            field.key   = object.getString("key");
            field.title = object.getString("title");

            if (object.has("errors")) {
                Object errors = object.get("errors");

                field.errs = new ArrayList<>();

                // An "errors" value that is neither a string nor an array leaves an empty,
                // non-null list.
                if (errors instanceof String) {
                    field.errs.add(errors.toString());
                } else if (errors instanceof JSONArray) {
                    JSONArray arr = (JSONArray) errors;

                    for (int i = 0; i < arr.length(); i++) {
                        field.errs.add(arr.get(i).toString());
                    }
                }
            }

            if (object.has("values")) {
                field.values = new HashMap<String, String>();

                JSONObject vobject = object.getJSONObject("values");

                Iterator<String> iterator = vobject.keys();

                while (iterator.hasNext()) {
                    String key   = iterator.next();
                    // Concatenation turns every value into text, so the number 5 is stored as "5".
                    String value = "" + vobject.get(key);

                    field.values.put(key, value);
                }

            }

            return field;
        }

        public void setErrors(ArrayList<String> errs) { this.errs = errs; }
        public ArrayList<String> getErrors()          { return this.errs; }

        public String getType() { return type; }

        public String getKey() { return key; }

        public HashMap<String, String> getValues() { return values; };

        public String getTitle(){ return title; }

        /**
         * Not read from JSON; it is set through setValue, copied across by update and read by
         * getData.
         */
        private Object value = null;

        public void setValue(Object value) { this.value = value; }

        public Object getValue() { return this.value; }

    }

}
