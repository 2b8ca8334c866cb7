/*
 * Asks "referrals" with only the session Requests adds; the inherited answer delivers the data.
 */
package api;

import android.content.Context;

import java.util.HashMap;

import listener.ResponseListener;

public class ReferralsRequest extends ApiRequest {

    public ReferralsRequest(Context context, ResponseListener listener) {
        super(context, "referrals", new HashMap<>(), listener);
    }
}
