package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import util.Config;

/**
 * Fetches the app's config, keeps it for Config.get, and answers with the value of one key. With
 * cached true, a config already kept answers without a request.
 */
public class ConfigRequest extends ApiRequest {

    private final String key;
    private final boolean cached;

    public ConfigRequest(Context context, String key, boolean cached, ResponseListener listener) {
        super(context, "config", new HashMap<>(), listener);
        this.key = key;
        this.cached = cached;
    }

    @Override
    boolean answeredWithoutServer() {
        return cached && Config.has(key);
    }

    @Override
    void answer(Object data) throws JSONException {
        if (data instanceof JSONObject) {
            Config.putAll(map((JSONObject) data));
        }
        listener.onSuccess(Config.get(key));
    }
}
