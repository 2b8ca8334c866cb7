package com.alrebex.out.splash

/**
 * Hears what a splash ad's view reports, with the request id the ad was made for.
 */
interface RXSplashEventListener {

    fun onShow(requestId: String)

    fun onClick(requestId: String)

    fun onClose(requestId: String)
}
