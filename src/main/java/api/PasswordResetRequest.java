/*
 * Posts the given parameters to "reset"; the inherited answer passes the reply's data to the
 * listener.
 */
package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

public class PasswordResetRequest extends ApiRequest {

    public PasswordResetRequest(Context context, HashMap<String, String> params, ResponseListener listener) {
        super(context, "reset", params, listener);
    }
}
