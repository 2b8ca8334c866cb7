package com.alrebex.out

/**
 * Hears when the user opens an offer's game.
 */
interface RXGameListener {

    fun onOpenGame(offerId: String, link: String)
}
