package com.alrebex.cache.database.entity

/**
 * A splash offer from the SDK's offer cache.
 */
data class OfferSplash(
    val offerId: String,
    val title: String,
    val imageUrl: String,
    val link: String,
    var templateId: String? = null
)
