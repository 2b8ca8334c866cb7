/*
 * For a unit id, the row inserted last (highest rowid) becomes an OfferSplash, or null if the unit
 * has none.
 */
package com.alrebex.cache.database.repository

import com.alrebex.AppLifecycleTracker
import com.alrebex.cache.database.OfferDatabase
import com.alrebex.cache.database.entity.OfferSplash
import com.alrebex.core.UnitSetting

object OfferRepository {

    /** The newest cached splash offer for the unit, or null. */
    fun getSplashOffer(setting: UnitSetting, unitId: String): OfferSplash? {
        // A helper is opened on the tracker's context for each lookup and closed, with its cursor,
        // on return.
        OfferDatabase(AppLifecycleTracker.getInstance().context).use { database ->
            database.readableDatabase.rawQuery(
                "SELECT offer_id, title, image_url, link FROM offer_splash WHERE unit_id = ? ORDER BY rowid DESC LIMIT 1",
                arrayOf(unitId)
            ).use { c ->
                return if (c.moveToFirst()) OfferSplash(c.getString(0), c.getString(1), c.getString(2), c.getString(3)) else null
            }
        }
    }
}
