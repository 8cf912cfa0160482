/*
 * Stores ads in one SQLite table, reached through the shared DaoXwAdsHelper instance. getAds looks
 * up one row by ad_seq. getAdsAll reads every row, heaviest weight first, into the caller's array
 * and into the private cache. resetAds replaces the table's contents. readAd maps cursor columns
 * by position, so dbFields, the create statement and readAd must list the columns in the same
 * order. The helper calls onCreate and onUpgrade to build or rebuild the table and its two
 * indexes.
 */
package com.obribex.tvsche.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.obribex.tvsche.model.arr.XwAdsArray
import com.obribex.tvsche.model.dataVo.XwAds
import java.util.Locale

/**
 * Stores ad rows in the tb_ads table; adsCache keeps the rows from the last getAdsAll call.
 */
object DaoXwAds {
    private val logTag = DaoXwAds::class.java.simpleName

    /**
     * Read-only views of the private table name and column list, for code that builds its own
     * queries.
     */
    val DB_TABLE_NAME: String
        get() = tableName

    val DB_FIELDS: String
        get() = dbFields

    private val adsCache = XwAdsArray()

    fun getAds(context: Context, nAdSeq: Int): XwAds? {
        // nAdSeq is an Int formatted with %d, so the where clause holds only a number; ad_seq is
        // the primary key, so at most one row matches.
        val sb = String.format("select %s from %s where ad_seq=%d", dbFields, tableName, nAdSeq)
        try {
            val db = DaoXwAdsHelper.getInstance(context).readableDatabase
            val c = db.rawQuery(sb, null)

            // On a fresh cursor, moveToNext moves to the first row and returns false when nothing
            // matched, which leads to the null return.
            if (c.moveToNext()) {
                val vo = XwAds()
                readAd(vo, c)
                c.close()

                return vo
            }
            c.close()
        } catch (e: Exception) {
            Log.e(logTag, "exception : " + e.message)
        }

        return null
    }

    /**
     * Rows are appended to ar without clearing it, so the caller passes an empty array to avoid
     * duplicates; ar and adsCache hold the same XwAds objects, not copies.
     */
    fun getAdsAll(context: Context, ar: XwAdsArray) {
        val sb = String.format("select %s from %s order by weight desc", dbFields, tableName)
        try {
            // The cache is cleared before the query, so a failing query leaves it empty, and a
            // failure midway leaves it with only the rows read so far.
            adsCache.clear()
            val db = DaoXwAdsHelper.getInstance(context).readableDatabase
            val c = db.rawQuery(sb, null)

            while (c.moveToNext()) {
                val vo = XwAds()
                readAd(vo, c)
                ar.add(vo)
                adsCache.add(vo)
            }
            c.close()
        } catch (e: Exception) {
            Log.e(logTag, "exception : " + e.message)
        }

    }

    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTableSql)
        // idx_link2 covers lookups by ad_type ordered by weight, which matches the weight desc
        // ordering used above.
        db.execSQL("create index idx_link1      on       " + tableName + "(ad_seq desc)")
        db.execSQL("create index idx_link2      on       " + tableName + "(ad_type, weight desc)")
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // An upgrade drops every stored ad instead of migrating; the table stays empty until
        // resetAds runs.
        db.execSQL("drop table if exists $tableName")
        onCreate(db)
    }

    private var tableName = "tb_ads"

    private var createTableSql = ("CREATE TABLE " + tableName
            + "("
            + "ad_seq         int             primary key, "
            + "title          text,    "
            + "stitle         text,    "
            + "ad_type        int,    "
            + "action         int,    "
            + "size_type      int,    "
            + "weight         int,    "
            + "icon_url       text,   "
            + "image_url      text,   "
            + "click_url      text,   "
            + "package        text,   "
            + "min_os         int,    "
            + "max_os         int,    "
            + "min_ver        int,    "
            + "max_ver        int     "
            + ");")


    /**
     * Position i here is the cursor index readAd reads, for example weight is index 6.
     */
    private var dbFields = "ad_seq, title, stitle, ad_type, action, size_type, weight, icon_url, image_url, click_url, package, min_os, max_os, min_ver, max_ver"

    /**
     * Columns are put by name, so their order here does not matter; a second vo with an ad_seq
     * already in the table is not stored, because ad_seq is the primary key.
     */
    private fun insertAd(context: Context, db: SQLiteDatabase, vo: XwAds) {
        val cv = ContentValues()

        try {
            cv.put("ad_seq", vo.ad_seq)
            cv.put("title", vo.title)
            cv.put("stitle", vo.stitle)
            cv.put("ad_type", vo.ad_type)
            cv.put("action", vo.action)
            cv.put("size_type", vo.size_type)
            cv.put("weight", vo.weight)
            cv.put("icon_url", vo.icon_url)
            cv.put("image_url", vo.image_url)
            cv.put("click_url", vo.click_url)
            cv.put("package", vo.strPackage)
            cv.put("min_os", vo.min_os)
            cv.put("max_os", vo.max_os)
            cv.put("min_ver", vo.min_ver)
            cv.put("max_ver", vo.max_ver)

            db.insert(tableName, null, cv)
        } catch (ignore: Exception) {
        }

    }

    /**
     * The delete runs and commits before the transaction begins, so if the inserts are rolled back
     * the table ends up empty, not restored.
     */
    fun resetAds(context: Context, arr: XwAdsArray) {
        val db = DaoXwAdsHelper.getInstance(context).writableDatabase
        try {
            val dsql = String.format(Locale.getDefault(), "delete from %s", tableName)
            db.execSQL(dsql)

            // Exceptions inside insertAd are swallowed, so one bad row does not stop the loop or
            // prevent the commit.
            db.beginTransaction()
            for (vo in arr) {
                DaoXwAds.insertAd(context, db, vo)
            }

            // Without this call, endTransaction rolls back every insert.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            // A delete that throws comes before beginTransaction, and leaves none to end.
            if (db.inTransaction()) db.endTransaction()
        }
    }

    /**
     * A failure partway through leaves the earlier fields set and the later ones at whatever XwAds
     * started with; NULL text columns come back as null and NULL integer columns as 0.
     */
    private fun readAd(vo: XwAds, c: Cursor) {
        try {
            vo.ad_seq = c.getInt(0)
            vo.title = c.getString(1)
            vo.stitle = c.getString(2)
            vo.ad_type = c.getInt(3)
            vo.action = c.getInt(4)
            vo.size_type = c.getInt(5)
            vo.weight = c.getInt(6)
            vo.icon_url = c.getString(7)
            vo.image_url = c.getString(8)
            vo.click_url = c.getString(9)
            vo.strPackage = c.getString(10)
            vo.min_os = c.getInt(11)
            vo.max_os = c.getInt(12)
            vo.min_ver = c.getInt(13)
            vo.max_ver = c.getInt(14)
        } catch (e: Exception) {
            Log.e(logTag, "exception : " + e.message)
        }

    }
}
