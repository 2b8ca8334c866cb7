package com.alrebex.ow.entity

/**
 * The offerwall's virtual currency: its icon, its name, and 2 in pendingShow to hide task status.
 */
data class CurrencyConfig(val vcIcon: String?, val vcName: String?, val pendingShow: Int)

/**
 * The offerwall's settings.
 */
class OWConfig(private val currency: CurrencyConfig?) {
    fun currency() = currency
}
