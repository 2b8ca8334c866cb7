package com.alrebex.out.splash

import android.app.Activity
import android.view.View
import com.alrebex.out.RXGameListener

/**
 * A splash ad for one unit.
 */
interface RXSplashAd {

    /** The view that shows the cached offer, or null when none is cached. */
    fun getSplashView(activity: Activity): View?

    fun isReady(): Boolean

    fun setEventListener(eventListener: RXSplashEventListener)

    fun setRXGameListener(listener: RXGameListener)
}
