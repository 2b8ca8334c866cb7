/*
 * Asks "profile" with only the session Requests adds; the inherited answer delivers the data.
 */
package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

public class ProfileRequest extends ApiRequest {

    public ProfileRequest(Context context, ResponseListener listener) {
        super(context, "profile", new HashMap<>(), listener);
    }
}
