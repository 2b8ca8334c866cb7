/*
 * Opens rsdk_offers.db at version 1. On the first open it creates offer_splash, keyed by offer_id
 * and with unit_id required, so duplicate ids and rows without a unit are refused.
 */
package com.alrebex.cache.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's offer cache.
 */
class OfferDatabase(context: Context) : SQLiteOpenHelper(context, "rsdk_offers.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE offer_splash (offer_id TEXT PRIMARY KEY, unit_id TEXT NOT NULL, " +
                "title TEXT, image_url TEXT, link TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
