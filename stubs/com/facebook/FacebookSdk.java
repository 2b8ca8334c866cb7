package com.facebook;

import java.util.HashSet;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): the SDK's debug settings. */
public class FacebookSdk {

    public static boolean debugEnabled;

    public static final HashSet<LoggingBehavior> loggingBehaviors = new HashSet<>();
}
