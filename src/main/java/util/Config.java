package util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's config as the server last gave it.
 */
public class Config {

    private static final Map<String, String> values = new HashMap<>();

    /** The value, or "" when the config has none. */
    public static synchronized String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public static synchronized void putAll(Map<String, String> config) {
        values.putAll(config);
    }
}
