/*
 * Gathers SDK-wide constants in nested groups: runtime debug switches, a time unit, version and
 * request parameters, endpoint URLs, preference keys and web settings. Most values are final, but
 * the debug flags, the bridge name and the user agent can be reassigned at runtime.
 */
package com.alrebex;

public class Const {

    public static class DebugFlags {
        /**
         * These flags are non-final statics, so any code can flip them and later readers see the
         * new value.
         */
        public static boolean onlineDebug = true;
        public static boolean onlineThrowable = true;
        public static boolean debug = false;
    }

    public static class TimeUnits {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the product a long.
         */
        public static final long ONE_DAY_MILLS = 24 * 60 * 60 * 1000L;
    }

    public static class Params {
        /**
         * The numeric and named versions are separate constants, so a version change means editing
         * both.
         */
        public static final int SdkVersion = 3005;
        public static final String SdkVersionName = "rsdk_3.0.05";
        public static final String REQ_TIMES = "req_times";
        public static final int System = 1;
    }

    /**
     * The area-domain, play-time, task-list and step-report endpoints share a host with the v2 ad
     * base.
     */
    public static class ApiUrls {
        public static final String RSDKAnalytics_URL = "https://sdk-stat.vendor.example/sdk_analytics";
        public static final String RX_OW_AD_URL = "https://owsdk.vendor.example/sdk/v2";
        public static final String RX_AD_URl = "https://stsdk.vendor.example/sdk/v1";
        public static final String RX_OW_AREA_DOMAIN = "https://owsdk.vendor.example/v2/get_area_domain";
        public static final String RX_OW_MY_PLAY_TIME = "https://owsdk.vendor.example/v2/my_play_time";
        public static final String RX_OW_MY_TASK_LIST = "https://owsdk.vendor.example/v2/my_task_list";
        public static final String RX_OW_TASK_STEP_FINISHED = "https://owsdk.vendor.example/v2/report_task_step";
        public static final String RX_OW_UNIT_REQ = "https://owsdk-tracking.vendor.example/request";
        public static final String RX_OW_UNIT_SETTING = "https://owsdk-setting.vendor.example/unit/v1";
        public static final String RSTANDARD_SETTING_URL = "https://stsetting.vendor.example/ad/v1";
    }

    public static class SpKeys {
        public static final String SP_SDK = "sp_sdk";
        public static final String SP_SDK_IS_NEW_USER = "sp_sdk_is_new_user";
    }

    public static class WebConfig {
        public static final String ORIGIN_URL = "setting.vendor.example";

        /**
         * Unlike ORIGIN_URL this is non-final, so the bridge name can be replaced at runtime.
         */
        public static String RJS_ON_KIT_NAME = "_radsdk_inner_bridge_kit";

        /**
         * volatile, so a user agent written by one thread is visible to readers on other threads;
         * it starts as a fixed default.
         */
        public static volatile  String userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";
    }
}
