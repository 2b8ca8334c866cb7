/*
 * Serves a splash ad for one unit. isReady loads a splash offer from the offer repository into the
 * shared offer field and logs a readiness event either way. getSplashView calls isReady and, when
 * an offer exists, does three things: it gives the offer and request id to a lazily built
 * dispatcher, renders a splash view bound to that offer, and sets the dispatcher as the view's
 * event listener. Listeners passed to this ad are stored on that same dispatcher.
 */
package com.alrebex.splash

import android.app.Activity
import android.view.View
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.cache.database.repository.OfferRepository
import com.alrebex.core.BaseAd
import com.alrebex.out.RXGameListener
import com.alrebex.out.splash.RXSplashAd
import com.alrebex.out.splash.RXSplashEventListener
import com.alrebex.rcommonlib.utils.BooleanExt
import com.alrebex.tools.eventagent.EventAgent

class SplashAdImpl(private val unitId: String, private val requestId: String) : BaseAd(unitId), RXSplashAd {

    /**
     * Written only by isReady and null when the repository had no offer; getSplashView
     * dereferences it only inside the branch where its isReady call found an offer.
     */
    private var offer: OfferSplash? = null

    private val dispatcher by lazy {
        SplashDispatcher()
    }

    override fun getSplashView(activity: Activity): View? {
        val templateId = template.templateId.toString()
        EventAgent.sendEvent("rx_splash_getview", unitId, templateId, null, requestId, format, null)
        // Calling isReady here reloads the offer, so the view uses whatever the repository returns
        // now rather than the result of an earlier check.
        val isReady = isReady()
        var splashView: RXSplashView? = null
        BooleanExt.otherwise(BooleanExt.ifTrue(isReady) {
            val offerId = offer!!.offerId
            val eventMap = mutableMapOf<String, Any>()
            eventMap["isReady"] = isReady
            EventAgent.sendEvent("rx_splash_sdk_ready", unitId, templateId, offerId, requestId, format, eventMap)
            // The offer's templateId is overwritten with this ad's template id before the
            // dispatcher receives it.
            dispatcher.setOffer(offer!!.apply {
                this.templateId = this@SplashAdImpl.template.templateId.toString()
            })
            dispatcher.setRequestId(requestId)
            splashView = RXSplashView(setting, template, activity).apply {
                bindOffer(this@SplashAdImpl.offer!!)
                renderView()
            }
            splashView!!.setEventListener(dispatcher)
        }) {
            val eventMap = mutableMapOf<String, Any>()
            eventMap["isReady"] = isReady
            EventAgent.sendEvent("rx_splash_sdk_ready", unitId, templateId, null, requestId, format, eventMap)
        }
        if (!isReady){
            return null
        }
        return splashView
    }

    override fun isReady(): Boolean {
        // Every call queries the repository again and replaces the stored offer, even with null.
        offer = OfferRepository.getSplashOffer(setting, unitId)
        val templateId = template.templateId.toString()
        return BooleanExt.otherwise(BooleanExt.ifTrue(offer != null) {
            val offerId = offer!!.offerId
            val eventMap = mutableMapOf<String, Any>()
            eventMap["isReady"] = true
            EventAgent.sendEvent("rx_splash_ready", unitId, templateId, offerId, requestId, format, eventMap)
        }) {
            val eventMap = mutableMapOf<String, Any>()
            eventMap["isReady"] = false
            EventAgent.sendEvent("rx_splash_ready", unitId, templateId, null, requestId, format, eventMap)
        }
    }

    override fun setEventListener(eventListener: RXSplashEventListener) {
        dispatcher.setEventListener(eventListener)
    }

    override fun setRXGameListener(listener: RXGameListener) {
        dispatcher.setRXGameListener(listener)
    }

    // Splash ad type id
    override fun getAdType(): Int {
        return 3
    }
}
