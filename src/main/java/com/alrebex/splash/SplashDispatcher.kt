/*
 * Holds the offer, the request id and the app's two listeners. Each report goes only to the
 * listeners set by then, with the request id.
 */
package com.alrebex.splash

import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.out.RXGameListener
import com.alrebex.out.splash.RXSplashEventListener

/**
 * Passes what the splash view reports on to the app's listeners, whenever they were set.
 */
class SplashDispatcher {

    private var offer: OfferSplash? = null
    /**
     * Reports carry an empty id until setRequestId is called.
     */
    private var requestId = ""
    private var eventListener: RXSplashEventListener? = null
    private var gameListener: RXGameListener? = null

    fun setOffer(offer: OfferSplash) {
        this.offer = offer
    }

    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }

    fun setEventListener(eventListener: RXSplashEventListener) {
        this.eventListener = eventListener
    }

    fun setRXGameListener(listener: RXGameListener) {
        gameListener = listener
    }

    fun onShow() {
        eventListener?.onShow(requestId)
    }

    /** A click opens the offer's game. */
    fun onClick() {
        eventListener?.onClick(requestId)
        // The game listener is called after the event listener, and only once both an offer and a
        // game listener are set.
        offer?.let { gameListener?.onOpenGame(it.offerId, it.link) }
    }

    fun onClose() {
        eventListener?.onClose(requestId)
    }
}
