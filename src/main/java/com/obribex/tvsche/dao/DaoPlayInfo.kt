/*
 * Keeps one last-play time per id in its own SQLite database, opened through the nested DBHelper,
 * whose database file takes the table's name. The overloads that take a Context open a new helper
 * on each call and close it before returning. The overloads that take a SQLiteDatabase run on a
 * connection the caller opened and keeps. setPlayTime probes with isExist, then updates or
 * inserts. isTodayPlay reads the stored time and compares its calendar date with today's date.
 */
package com.obribex.tvsche.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Calendar
import java.util.Locale

object DaoPlayInfo {
    /**
     * get table name.
     */
    val DB_TABLE_NAME = "tb_play2"
    private val dbTableName = DB_TABLE_NAME

    private val DB_REVISION = 1

    /**
     * Because id is the primary key, each id has at most one row, so setPlayTime checks for an
     * existing row before it inserts.
     */
    private val dbCreateSql = "create table $DB_TABLE_NAME(" +
            "id int primary key, " +/** 광고 아이디 */
            "play_time integer default 0" +/** 마지막 플레이 시간 */
    ");"

    /**
     * 데이터 추가
     *
     * @param p_db
     * @param p_id 아이디
     * @param p_time 실행 시간
     */
    private fun insertPlayTime(p_cont: Context, p_db: SQLiteDatabase, p_id: Int, p_time: Long) {
        // The id and time are formatted into the SQL as %d numbers. If the row already exists, the
        // insert throws and the catch discards the error.
        val s = String.format(Locale.getDefault(), "insert into %s(" +
                "id, " +
                "play_time" +
                ") values(%d, %d)",
            dbTableName,
            p_id,
            p_time)
        try {
            p_db.execSQL(s)
        } catch (e: Exception) {
        }

    }

    /**
     * 플레이 시간 update.
     *
     * @param p_db
     * @param p_id
     * @param p_time
     */
    private fun updatePlayTime(p_cont: Context, p_db: SQLiteDatabase, p_id: Int, p_time: Long) {
        val s = String.format(Locale.getDefault(),
            "update %s set play_time=%d where id=%d",
            dbTableName,
            p_time,
            p_id)
        try {
            p_db.execSQL(s)
        } catch (e: Exception) {
        }

    }

    /**
     * The database file is named after DB_TABLE_NAME, so it is separate from the tvdb database.
     * Raising DB_REVISION drops the table, which loses every stored time.
     */
    class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_TABLE_NAME, null, DB_REVISION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(dbCreateSql)
            db.execSQL("create index idx1 on " + DB_TABLE_NAME + "(play_time)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("drop table if exists " + DB_TABLE_NAME)
            onCreate(db)
        }
    }

    /**
     * 플레이 시간 조회.
     *
     * @param context
     * @param db
     * @param nId
     */
    fun getPlayTime(context: Context, db: SQLiteDatabase, nId: Int): Long {
        // The value stays 0 when no row matches or the query throws.
        var rc: Long = 0

        val s = String.format(Locale.getDefault(),
            "select play_time from %s where id=%d",
            dbTableName,
            nId)

        try {
            val c = db.rawQuery(s, null)
            // Because id is the primary key, the query returns at most one row.
            if (c.moveToFirst()) {
                rc = c.getLong(0)
            }
            c.close()

        } catch (e: Exception) {
        }

        return rc
    }

    /**
     * 데이터 존재 여부
     *
     * @param db
     * @param nId
     */

    fun isExist(context: Context, db: SQLiteDatabase, nId: Int): Boolean {
        // The result stays false when no row matches or the query throws.
        var rc = false

        val s = String.format(Locale.getDefault(),
            "select play_time from %s where id=%d",
            dbTableName,
            nId)

        try {
            val c = db.rawQuery(s, null)
            if (c.moveToFirst()) {
                c.getLong(0)
                rc = true
            }
            c.close()

        } catch (e: Exception) {
        }

        return rc
    }

    /**
     * 오늘 플레이 여부 확인.
     *
     * @param nId
     * @return true(오늘 플레이함), false(플레이 되지 않음)
     */
    fun isTodayPlay(context: Context, nId: Int): Boolean {
        var rc: Boolean

        // This calls the Context overload, which opens and closes its own helper.
        val lp = getPlayTime(context, nId)
        // A time of 0, which is also what getPlayTime returns for a missing row, counts as never
        // played.
        if (lp <= 0) {
            rc = false
        } else {
            val cu = Calendar.getInstance()
            val cp = Calendar.getInstance()

            cp.timeInMillis = lp

            // Only the calendar dates are compared, in the default time zone. For example, a time
            // stored at 23:59 yesterday and a current time of 00:01 differ in DAY_OF_MONTH, so the
            // result is false even though only two minutes have passed.
            rc = cu.get(Calendar.YEAR) == cp.get(Calendar.YEAR)
            rc = rc and (cu.get(Calendar.MONTH) == cp.get(Calendar.MONTH))
            rc = rc and (cu.get(Calendar.DAY_OF_MONTH) == cp.get(Calendar.DAY_OF_MONTH))
        }

        return rc
    }

    /**
     * 플레이 시간 저장.
     * @param context
     * @param nId
     * @param nTime
     */
    fun setPlayTime(context: Context, nId: Int, nTime: Long) {
        val dbh = DBHelper(context)
        val db = dbh.writableDatabase

        // The probe and the write use the same connection. The result is a single row per id that
        // holds the latest time passed in.
        if (isExist(context, db, nId)) {
            updatePlayTime(context, db, nId, nTime)
        } else {
            insertPlayTime(context, db, nId, nTime)
        }

        // Both the database and its helper are closed, and an error during closing is ignored.
        try {
            db.close()
            dbh.close()
        } catch (e: Exception) {

        }

    }

    /**
     * 플레이 시간 조회.
     *
     * @param context
     * @param nId
     */
    fun getPlayTime(context: Context, nId: Int): Long {
        val rc: Long

        // If the table does not exist yet, opening the database runs DBHelper.onCreate, so a first
        // read on a fresh install returns 0.
        val dbh = DBHelper(context)
        val db = dbh.readableDatabase

        rc = getPlayTime(context, db, nId)

        try {
            db.close()
            dbh.close()
        } catch (e: Exception) {

        }

        return rc
    }
}
