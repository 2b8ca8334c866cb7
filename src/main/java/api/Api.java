package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Api {

    /** The field names requests are sent under, by index; only the indexes the app reads are set. */
    public static final String[] keys = new String[50];

    static {
        keys[2] = "source";
        keys[5] = "device";
        keys[13] = "password";
        keys[14] = "ref_by";
        keys[20] = "version";
        keys[27] = "client";
        keys[33] = "campaign";
        keys[34] = "field";
        keys[35] = "none";
        keys[39] = "value";
        keys[49] = "email";
    }

    /** The server's address; the system property "earn.server.url" points it elsewhere. */
    public static String server() {
        return System.getProperty("earn.server.url", "https://api.branevio.example");
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** An id made once for this install. */
    public static String deviceId(Context context) {
        String id = prefs(context).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The signed-in user's referral code. */
    public static String userCode(Context context) {
        return prefs(context).getString("ucode", "");
    }
}
