package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in ("e" email, "g" Google, "f" Facebook) and keeps the session and the user's code, so
 * that later requests are the user's.
 */
public class LoginRequest extends ApiRequest {

    public LoginRequest(Context context, String type, HashMap<String, String> params, ResponseListener listener) {
        super(context, "login", params, listener);
        params.put("type", type);
    }

    @Override
    void answer(Object data) throws JSONException {
        JSONObject user = (JSONObject) data;
        Api.prefs(context).edit().putString("session", user.getString("session"))
                .putString("ucode", user.getString("code")).apply();
        listener.onSuccess(user.getString("code"));
    }
}
