package galnofen.android.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * A string to string map read from an envars section, e.g. "sku":{"mappings":{appSku:storeSku}}
 * or "ppa":{event:code}. A missing section is an empty map.
 */
public class Mappings {

    private final JSONObject map;

    public Mappings(JSONObject json) {
        // A null section becomes an empty object, so map, reverseMap and getAllKeys never meet
        // null.
        this.map = json == null ? new JSONObject() : json;
    }

    public Mappings(JSONObject json, String subKey) {
        this(json == null ? null : json.optJSONObject(subKey));
    }

    /** The value mapped to key, or null. */
    public String map(String key) {
        // A missing key, like a null key, gives null rather than "".
        return key == null ? null : map.optString(key, null);
    }

    /** Adds to out every key mapped to value, and returns out. */
    public ArrayList<String> reverseMap(String value, ArrayList<String> out) {
        for (String key : getAllKeys()) {
            // A null value matches no key, so out comes back unchanged.
            if (value != null && value.equals(map.optString(key, null))) {
                out.add(key);
            }
        }
        return out;
    }

    public Set<String> getAllKeys() {
        // The linked set keeps the keys in the order map.keys() yields them.
        Set<String> keys = new LinkedHashSet<String>();
        Iterator<String> it = map.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }
}
