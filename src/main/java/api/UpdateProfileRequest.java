/*
 * Posts the given parameters to "update"; an object reply reaches onSuccessMap, anything else
 * reaches onSuccess.
 */
package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

public class UpdateProfileRequest extends ApiRequest {

    public UpdateProfileRequest(Context context, HashMap<String, String> params, ResponseListener listener) {
        super(context, "update", params, listener);
    }
}
