/*
 * Stores link groups in a SQLite table that the onCreate and onUpgrade hooks build from a given
 * SQLiteDatabase. resetGroup replaces every row with the given array. getGroupAll reads the rows
 * back sorted by smode then skey, appends them to the caller's array and refills the in-memory
 * cache. Columns are read by position, so fieldList and readGroupRow must keep the same order.
 */
package com.obribex.tvsche.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.obribex.tvsche.model.arr.LinkGroupArray
import com.obribex.tvsche.model.dataVo.LinkGroupVo
import com.obribex.tvsche.preference.AdPreference
import java.util.Locale

/**
 * Keeps the groups from the last getGroupAll call, so that getGroupName and isRadioGroup can
 * answer without a query.
 */
object DaoGroup {
    private var tableName = "tb_group2"
    private var createSql =
        "create table $tableName(gid int primary key, name text, skey text, mtype int, gkey text,smode int);"
    private var fieldList = "gid, name, skey, mtype, gkey, smode"

    private val tag: String = DaoGroup::class.java.simpleName

    private val groups = LinkGroupArray()

    val DB_FIELDS: String get() = fieldList

    val DB_TABLE_NAME: String get() = tableName

    /**
     * A failed row is logged and skipped; the -1 that insert returns on a conflict, such as a
     * duplicate gid, is not checked, so that row is dropped without a log.
     */
    private fun insertGroup(context: Context, database: SQLiteDatabase, vo: LinkGroupVo) {
        val values = ContentValues()
        try {
            values.put("gid", vo.nId)
            values.put("name", vo.strName)
            values.put("skey", vo.strSortKey)
            values.put("mtype", vo.nMediaType)
            values.put("gkey", vo.strGkey)
            values.put("smode", vo.nShowMode)
            database.insert(tableName, null, values)
        } catch (e: Exception) {
            Log.d(tag, "DB error : " + e.message)
        }

    }

    fun getGroupAll(context: Context, ar: LinkGroupArray) {
        val query = String.format("select %s from %s order by smode, skey", fieldList, tableName)
        // The cache is cleared first, but ar is only appended to; on a query error the cache stays
        // empty while ar keeps whatever it held.
        groups.clear()
        try {
            val database = DaoMainLinkHelper.getInstance(context).readableDatabase
            val cursor = database.rawQuery(query, null)
            AdPreference.readRunMode(context)

            while (cursor.moveToNext()) {
                val vo = LinkGroupVo()
                readGroupRow(vo, cursor)

                ar.add(vo)
                groups.add(vo)
            }
            cursor.close()
        } catch (e: Exception) {
            Log.e(tag, "exception : " + e.message)
        }

    }

    /**
     * Answers only from rows loaded by the most recent getGroupAll, so it has nothing to return
     * before that call.
     */
    fun getGroupName(nGroupId: Int): String? {
        return groups.getName(nGroupId)
    }

    fun isRadioGroup(nGroupId: Int): Boolean {
        return groups.isRadioGroup(nGroupId)
    }

    fun onCreate(db: SQLiteDatabase) {
        // create table
        db.execSQL(createSql)
        // create index
        db.execSQL("create index idx_group1 on " + tableName + "(skey)")
        // Matches the order by smode, skey used in getGroupAll.
        db.execSQL("create index idx_group2 on " + tableName + "(smode, skey)")
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Every upgrade drops the table and its rows whatever the versions, leaving it empty until
        // resetGroup runs.
        db.execSQL("drop table if exists $tableName")
        onCreate(db)
    }

    fun resetGroup(context: Context, arr: LinkGroupArray) {
        val database = DaoMainLinkHelper.getInstance(context).writableDatabase
        try {
            // The delete runs before the transaction begins, so it is not rolled back; if the
            // inserts are not committed, the table is left empty.
            var query = String.format(Locale.getDefault(), "delete from %s", tableName)
            database.execSQL(query)

            // Inserts run in one transaction that is committed only when setTransactionSuccessful
            // is reached; insertGroup catches its own errors, so a bad row does not stop the rest.
            database.beginTransaction()
            for (i in 0 until arr.size) {
                val vo = arr[i]
                insertGroup(context, database, vo)
            }

            database.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            // A delete that throws comes before beginTransaction, and leaves none to end.
            if (database.inTransaction()) database.endTransaction()
        }
    }

    /**
     * Column indexes follow fieldList, from gid at 0 to smode at 5. An exception leaves the
     * remaining fields at their defaults, and getGroupAll still adds the row.
     */
    private fun readGroupRow(vo: LinkGroupVo, cursor: Cursor) {
        try {
            vo.nId = cursor.getInt(0)
            vo.strName = cursor.getString(1)
            vo.strSortKey = cursor.getString(2)
            vo.nMediaType = cursor.getInt(3)
            vo.strGkey = cursor.getString(4)
            vo.nShowMode = cursor.getInt(5)
        } catch (e: Exception) {
        }

    }
}
