package api;

/**
 * The app's own values for the fields that it fills in itself.
 */
public class KeyValues {

    public static String valueFor(String key) {
        if (key.equals(Api.keys[27])) {
            return "android";
        }
        if (key.equals(Api.keys[20])) {
            return "1";
        }
        return Api.keys[35];
    }
}
