/*
 * Opens the xwads database and hands table creation and upgrades to DaoXwAds. getInstance keeps
 * one helper, so every DaoXwAds call shares it. Exceptions from schema work are swallowed, so a
 * failed create leaves the database without the ads table.
 */
package com.obribex.tvsche.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DaoXwAdsHelper(context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbRevision) {

    override fun onCreate(db: SQLiteDatabase) {
        try {
            DaoXwAds.onCreate(db)
        } catch (ignore: Exception) {
        }

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            DaoXwAds.onUpgrade(db, oldVersion, newVersion)
        } catch (ignore: Exception) {
        }

    }

    companion object {

        internal var TAG = DaoXwAdsHelper::class.java.simpleName

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops all stored ads.
         */
        private var dbRevision = 1
        private var dbName = "xwads"
        private var instance: DaoXwAdsHelper? = null

        /**
         * The first call's context builds the helper; later calls return the same helper and
         * ignore their context.
         */
        fun getInstance(context: Context): DaoXwAdsHelper {
            if (instance == null) {
                instance = DaoXwAdsHelper(context)
            }

            return instance as DaoXwAdsHelper
        }

        val DB_REVISION: Int
            get() = dbRevision
    }
}
