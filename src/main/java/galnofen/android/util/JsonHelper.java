package galnofen.android.util;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Walks the path through nested objects. A missing step, a null or a value of another type
     * gives the default of the typed read.
     */
    public static Traverse traverse(JSONObject json, String... path) {
        Object value = json;
        for (String key : path) {
            // A step through a non-object, or a null start, ends in null, which every typed read
            // turns into its default.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        // JSON null counts as missing. An empty path gives json itself.
        return new Traverse(value == JSONObject.NULL ? null : value);
    }

    public static class Traverse {
        private final Object value;

        Traverse(Object value) {
            this.value = value;
        }

        public String asString() {
            return asString(null);
        }

        public String asString(String defaultValue) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                // Numbers and booleans become text, e.g. 3 gives "3" and true gives "true".
                return value.toString();
            }
            return defaultValue;
        }

        public long asLong(long defaultValue) {
            if (value instanceof Number) {
                // Fractions are cut: 2.9 gives 2.
                return ((Number) value).longValue();
            }
            try {
                // Only whole-number strings parse: "12" gives 12, while "1.5" gives the default.
                return value instanceof String ? Long.parseLong((String) value) : defaultValue;
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        public int asInt(int defaultValue) {
            // Out-of-range values wrap: 4294967297 gives 1.
            return (int) asLong(defaultValue);
        }

        public JSONObject asJSONObject() {
            return asJSONObject(null);
        }

        public JSONObject asJSONObject(JSONObject defaultValue) {
            return value instanceof JSONObject ? (JSONObject) value : defaultValue;
        }
    }

    /**
     * A new object holding base with over's values on top; nested objects are merged the same
     * way. Neither argument is changed.
     */
    public static JSONObject mergeJSONObject(JSONObject base, JSONObject over) {
        JSONObject merged = new JSONObject();
        try {
            // base goes in first and over after it, so over's value wins on a shared key.
            for (JSONObject source : new JSONObject[] { base, over }) {
                if (source == null) {
                    continue;
                }
                Iterator<String> it = source.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = source.get(key);
                    Object old = merged.opt(key);
                    if (value instanceof JSONObject) {
                        // Only two objects are merged; arrays and other values replace. For
                        // example, {a:{x:1,y:2}} with {a:{y:3}} gives {a:{x:1,y:3}}. Nested
                        // objects are rebuilt, while arrays are put in as they are.
                        value = mergeJSONObject(old instanceof JSONObject ? (JSONObject) old : null, (JSONObject) value);
                    }
                    merged.put(key, value);
                }
            }
        } catch (Exception e) {
            // keys come from the objects themselves, so get and put do not fail
        }
        return merged;
    }

    /**
     * The bundle as JSON; nested bundles become objects, and string values holding a JSON object
     * or array are parsed.
     */
    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    value = fromBundle((Bundle) value);
                } else if (value instanceof String) {
                    // Trimmed only to detect JSON. A string that does not parse is kept untrimmed.
                    String s = ((String) value).trim();
                    if (s.startsWith("{")) {
                        value = new JSONObject(s);
                    } else if (s.startsWith("[")) {
                        value = new JSONArray(s);
                    }
                }
            } catch (Exception e) {
                // not JSON after all: keep the string
            }
            try {
                // Null values become JSON null, so the key stays in the result.
                json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
            } catch (Exception e) {
                // a key is never null here
            }
        }
        return json;
    }
}
