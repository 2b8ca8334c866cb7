package com.alrebex.ow.core.manager

/**
 * How long the offerwall's locked tasks count down.
 */
object CountdownSettings {

    /** Seconds; the SDK's caller may change it. */
    @JvmStatic
    var countdownSeconds = 60L
}
