/*
 * Stores links in a SQLite table with the same rebuild, replace-all and read pattern as the group
 * table. resetLink deletes every row and inserts the array in one transaction. getGroupLink,
 * getLinkAll and getLink read rows through readLinkRow, which decodes the stored link with
 * ComEncrypt.decodeText2 and fills a lowercased title. The list readers sort by score descending
 * and, when AdPreference reports Const.RUN_MODE_CHECK, keep only rows whose cmode is
 * Const.CHECKMODE_SHOW.
 */
package com.obribex.tvsche.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.obribex.tvsche.common.ComEncrypt
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.model.arr.LinkArray
import com.obribex.tvsche.model.dataVo.LinkVo
import com.obribex.tvsche.preference.AdPreference
import java.util.Locale

object DaoLink {
    private var tableName = "tb_link2"
    private var createSql =
        "create table $tableName(aid int primary key, grp int, lid int, ltype int, refgrp int, icon text, title text, ptype int, stype int, link text, time text, score int, cmode int);"
    private var fieldList =
        "aid, grp, lid, ltype, refgrp, icon, title, ptype, stype, link, time, score, cmode"

    private val tag: String = DaoLink::class.java.simpleName

    val DB_FIELDS: String get() = fieldList

    val DB_TABLE_NAME: String get() = tableName

    /**
     * The link is stored as given, and readers pass it through decodeText2, so it must be in the
     * form that call expects. Errors are printed and the row is skipped, and a conflict on aid is
     * not reported.
     */
    private fun insertLink(context: Context, db: SQLiteDatabase, vo: LinkVo) {
        val values = ContentValues()
        try {
            values.put("aid", vo.nAppLinkId)
            values.put("grp", vo.nGroupId)
            values.put("lid", vo.nLinkId)
            values.put("ltype", vo.nListType)
            values.put("refgrp", vo.nRefGrp)
            values.put("icon", vo.strIcon)
            values.put("title", vo.strTitle)
            values.put("ptype", vo.nPlayType)
            values.put("stype", vo.nSortType)
            values.put("link", vo.strLink)
            values.put("time", vo.strTime)
            values.put("score", vo.nScore)
            values.put("cmode", vo.nCheckMode)

            db.insert(tableName, null, values)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun getGroupLink(context: Context, ar: LinkArray, nGroup: Int) {
        // nGroup is an Int formatted with %d, so only its digits enter the query text; results
        // come highest score first, the order idx_link2 covers.
        val query = String.format(
            "SELECT %s from %s WHERE grp=%d order by score desc",
            fieldList,
            tableName,
            nGroup
        )

        try {
            val database = DaoMainLinkHelper.getInstance(context).readableDatabase
            val cursor = database.rawQuery(query, null)

            var bCheckMode = false
            // The run mode is read once per call, not once per row.
            if (AdPreference.readRunMode(context) == Const.RUN_MODE_CHECK) bCheckMode = true

            while (cursor.moveToNext()) {
                val vo = LinkVo()

                readLinkRow(vo, cursor)

                if (bCheckMode) {
                    // Example: in check mode, a row whose cmode differs from CHECKMODE_SHOW is
                    // skipped; outside check mode, every row is added whatever its cmode.
                    if (vo.nCheckMode != Const.CHECKMODE_SHOW) continue
                }

                ar.add(vo)
            }
            cursor.close()
        } catch (e: Exception) {
            Log.e(tag, "exception : " + e.message)
        }
    }

    /**
     * aid is the primary key, so at most one row matches; returns null when none does or the query
     * throws.
     */
    fun getLink(context: Context, nLinkId: Int): LinkVo? {
        val query =
            String.format("select %s from %s where aid=%d", fieldList, tableName, nLinkId)

        try {
            val database = DaoMainLinkHelper.getInstance(context).readableDatabase
            val cursor = database.rawQuery(query, null)
            while (cursor.moveToNext()) {
                val vo = LinkVo()
                readLinkRow(vo, cursor)
                // Closed here because the return inside the loop skips the close after it.
                cursor.close()
                return vo
            }
            cursor.close()
        } catch (e: Exception) {
            Log.e(tag, "exception : " + e.message)
        }

        return null
    }

    /**
     * Same check-mode filtering as getGroupLink, but over all groups, highest score first.
     */
    fun getLinkAll(context: Context, ar: LinkArray) {
        val query =
            String.format("select %s from %s order by score desc", fieldList, tableName)

        try {
            val database = DaoMainLinkHelper.getInstance(context).readableDatabase
            val cursor = database.rawQuery(query, null)

            var bCheckMode = false
            if (AdPreference.readRunMode(context) == Const.RUN_MODE_CHECK) bCheckMode = true

            while (cursor.moveToNext()) {
                val vo = LinkVo()
                readLinkRow(vo, cursor)

                if (bCheckMode) {
                    if (vo.nCheckMode != Const.CHECKMODE_SHOW) continue
                }

                ar.add(vo)
            }
            cursor.close()
        } catch (e: Exception) {
            Log.e(tag, "exception : " + e.message)
        }

    }

    fun onCreate(db: SQLiteDatabase) {
        // create table
        db.execSQL(createSql)
        // create index
        db.execSQL("create index idx_link1 on " + tableName + "(score desc)")
        db.execSQL("create index idx_link2 on " + tableName + "(grp, score desc)")
        db.execSQL("create index grp on " + tableName + "(score desc)")
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("drop table if exists $tableName")
        onCreate(db)
    }

    fun resetLink(context: Context, arr: LinkArray) {
        val database = DaoMainLinkHelper.getInstance(context).writableDatabase
        try {
            var query = String.format(Locale.getDefault(), "delete from %s", tableName)
            // Committed on its own before the transaction begins, so if the inserts are not
            // committed, the table stays empty.
            database.execSQL(query)

            // insertLink catches its own errors, so one bad row is dropped and the rest still
            // commit.
            database.beginTransaction()
            for (i in 0 until arr.size) {
                val vo = arr[i]
                insertLink(context, database, vo)
            }

            database.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            // A delete that throws comes before beginTransaction, and leaves none to end.
            if (database.inTransaction()) database.endTransaction()
        }
    }

    /**
     * Reads 13 columns by index in fieldList order, then decodes the link and derives
     * strLowerTitle using the default locale. An exception part-way is logged and leaves the later
     * fields unset, and callers still add the partly filled vo.
     */
    private fun readLinkRow(vo: LinkVo, cursor: Cursor) {
        try {
            vo.nAppLinkId = cursor.getInt(0)
            vo.nGroupId = cursor.getInt(1)
            vo.nLinkId = cursor.getInt(2)
            vo.nListType = cursor.getInt(3)
            vo.nRefGrp = cursor.getInt(4)
            vo.strIcon = cursor.getString(5)
            vo.strTitle = cursor.getString(6)
            vo.nPlayType = cursor.getInt(7)
            vo.nSortType = cursor.getInt(8)
            vo.strLink = cursor.getString(9)
            vo.strTime = cursor.getString(10)
            vo.nScore = cursor.getInt(11)
            vo.nCheckMode = cursor.getInt(12)
            // Decoding comes after every column is read, so a failure here keeps the raw link and
            // leaves strLowerTitle unset.
            vo.strLink = ComEncrypt.decodeText2(vo.strLink)

            val strLowerTitle = vo.strTitle.lowercase(Locale.getDefault())
            vo.strLowerTitle = strLowerTitle
        } catch (e: Exception) {
            Log.e(tag, "exception : " + e.message)
        }
    }
}
