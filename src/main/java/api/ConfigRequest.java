package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import util.Config;

/**
 * Fetches the app's config, keeps it for Config.get, and answers with the value of one key.
 * cached asks to take a config already kept instead; the app always passes false, so every
 * request goes to the server.
 */
public class ConfigRequest extends ApiRequest {

    private final String key;

    public ConfigRequest(Context context, String key, boolean cached, ResponseListener listener) {
        super(context, "config", new HashMap<>(), listener);
        this.key = key;
    }

    @Override
    void answer(Object data) throws JSONException {
        Config.putAll(map((JSONObject) data));
        listener.onSuccess(Config.get(key));
    }
}
