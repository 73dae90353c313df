package games.my.mrgs;

import java.util.HashMap;

/**
 * A JSON object's values by name; nested objects are MRGSMap, arrays MRGSList.
 */
public class MRGSMap extends HashMap<String, Object> {

    /**
     * The value, or def when there is none.
     */
    public Object get(String key, Object def) {
        final Object value = get(key);
        return value != null ? value : def;
    }
}
