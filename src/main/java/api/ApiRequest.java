package api;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the app's server: its path, its parameters and what becomes of the answer.
 */
public abstract class ApiRequest {

    final Context context;
    final String path;
    final Map<String, String> params;
    final ResponseListener listener;

    ApiRequest(Context context, String path, Map<String, String> params, ResponseListener listener) {
        this.context = context.getApplicationContext();
        this.path = path;
        this.params = params;
        this.listener = listener;
    }

    /** The answer's data: an object goes to onSuccessMap, anything else to onSuccess. */
    void answer(Object data) throws JSONException {
        if (data instanceof JSONObject) {
            listener.onSuccessMap(map((JSONObject) data));
        } else {
            listener.onSuccess(String.valueOf(data));
        }
    }

    static HashMap<String, String> map(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, object.getString(key));
        }
        return map;
    }
}
