package com.facebook;

/** Stand-in for Facebook Login (sign-in services are not rebuilt): what the SDK's debug log includes. */
public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS, GRAPH_API_DEBUG_INFO, GRAPH_API_DEBUG_WARNING
}
