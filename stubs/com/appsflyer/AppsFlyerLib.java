package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppsFlyer attribution (an ad attribution service, not rebuilt): init keeps the listener; start reports an organic install, as
 * attribution does when no campaign is behind it.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        listener.onConversionDataSuccess(conversion);
    }
}
