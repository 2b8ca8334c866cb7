/*
 * Callers bindOffer first and set the dispatcher before the view is attached. Then they call
 * renderView, which fills the template's title and image and wires the click and skip handlers.
 */
package com.alrebex.splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.core.Template
import com.alrebex.core.UnitSetting
import com.alrebex.open.R
import com.bumptech.glide.Glide

/**
 * Shows a splash offer in its unit's template. A click opens the offer's link, the skip control
 * closes the view; both, and the view being shown, reach the dispatcher.
 */
class RXSplashView(setting: UnitSetting, template: Template, private val activity: Activity) : FrameLayout(activity) {

    /**
     * Calling renderView before bindOffer throws, since the offer is read there.
     */
    lateinit var offer: OfferSplash
        private set
    private var dispatcher: SplashDispatcher? = null

    init {
        LayoutInflater.from(activity).inflate(template.layoutId, this, true)
    }

    fun bindOffer(offer: OfferSplash) {
        this.offer = offer
    }

    fun renderView() {
        // The ?. lets a template lacking a title, image or skip id just leave that part out.
        findViewById<TextView>(R.id.roulax_splash_title)?.text = offer.title
        findViewById<ImageView>(R.id.roulax_splash_image)?.let { Glide.with(activity).load(offer.imageUrl).into(it) }
        setOnClickListener {
            // The dispatcher hears of the click before the link is opened.
            dispatcher?.onClick()
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(offer.link)))
        }
        findViewById<View>(R.id.roulax_splash_skip)?.setOnClickListener {
            visibility = View.GONE
            dispatcher?.onClose()
        }
    }

    fun setEventListener(dispatcher: SplashDispatcher) {
        this.dispatcher = dispatcher
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reports a show on each attach; a dispatcher set after attaching misses that one.
        dispatcher?.onShow()
    }
}
