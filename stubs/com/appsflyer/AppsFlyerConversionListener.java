package com.appsflyer;

import java.util.Map;

/** Stand-in for AppsFlyer attribution (an ad attribution service, not rebuilt): hears how the install was attributed. */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attribution);

    void onAttributionFailure(String error);
}
