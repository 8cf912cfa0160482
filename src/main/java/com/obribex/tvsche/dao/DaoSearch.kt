/*
 * Records search texts in a separate SQLite database opened through the nested DBSearchHelper, and
 * each public method creates and closes its own helper. setSearch appends a row holding the text
 * and date, and SQLite assigns searchIdx. delSearch removes every row whose text matches.
 * getSearch adds up to ten distinct texts to a caller's list. getSearchSize counts the same
 * grouped set. searchDeleted is written only through its default of 0, and the queries read it as
 * a filter.
 */
package com.obribex.tvsche.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.obribex.tvsche.model.dataVo.SearchVo

object DaoSearch {
    private val tag = DaoSearch::class.java.simpleName

    private val dbRevision = 1
    private val dbTableName = "tb_search"

    /**
     * The column order here must match the cursor indices 0 to 3 in fillSearchVo.
     */
    private val dbFields =
        "searchIdx, searchText, searchDeleted, searchDate"

    private val dbCreateSql =
        "CREATE TABLE $dbTableName(" +
                "searchIdx integer PRIMARY KEY AUTOINCREMENT, " +   //날짜 순.
                "searchText text, " +   //검색어.
                "searchDeleted integer DEFAULT 0, " +   //삭제 여부.
                "searchDate text" +             //등록 날짜.
                ");"

    fun getDB_FIELDS() = dbFields

    fun getDB_TABLE_NAME() = dbTableName

    /**
     * Fields are read by position. If reading fails partway, the fields set so far keep their new
     * values and the rest keep their old ones.
     */
    private fun fillSearchVo(p_vo: SearchVo, p_cur: Cursor) {
        try {
            p_vo.searchIdx = p_cur.getInt(0)
            p_vo.searchText = p_cur.getString(1)
            p_vo.searchDeleted = p_cur.getInt(2)
            p_vo.searchDate = p_cur.getString(3)
        } catch (e: Exception) {

        }
    }

    /**
     * The database file is named after the table. An upgrade drops the whole history and creates
     * the table again empty.
     */
    class DBSearchHelper(context: Context) : SQLiteOpenHelper(context, DaoSearch.getDB_TABLE_NAME(), null, dbRevision) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(dbCreateSql)
            db.execSQL("CREATE INDEX searchIdx ON " + DaoSearch.getDB_TABLE_NAME() + "(searchIdx DESC)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS " + DaoSearch.getDB_TABLE_NAME())
            onCreate(db)
        }
    }

    fun delSearch(context: Context, str: String) {
        // The text is passed as a bound argument, so quotes in it need no escaping. Every row
        // holding exactly that text is deleted, repeats included.
        val s: String = String.format("DELETE FROM %s WHERE searchText = ?", dbTableName)

        val dbHelper = DBSearchHelper(context)
        val db = dbHelper.writableDatabase

        db.execSQL(s, arrayOf<Any>(str))
        dbHelper.close()
    }

    fun setSearch(context: Context, searchVo: SearchVo) {

        val dbHelper = DBSearchHelper(context)
        val db = dbHelper.writableDatabase
        // searchIdx is left out, so AUTOINCREMENT gives each new row a larger value than any
        // before it. searchDeleted takes its default of 0. insert returns -1 on failure instead of
        // throwing.
        val cv = ContentValues()
        try {
            cv.put("searchText", searchVo.searchText)
            cv.put("searchDate", searchVo.searchDate)
            db.insert(dbTableName, null, cv)
        } catch (e: Exception) {
            Log.d(tag, "DB error : " + e.message)
        }
        dbHelper.close()
    }

    fun getSearch(context: Context, arr_search: ArrayList<SearchVo>) {


        // GROUP BY folds repeated texts into one row. With LIMIT 10, the result holds at most ten
        // distinct texts, newest searchIdx first. For a text saved several times, SQLite chooses
        // which of its rows supplies the other columns.
        val s: String = String.format("SELECT %s FROM %s WHERE searchDeleted = 0 GROUP BY searchText ORDER BY searchIdx DESC LIMIT %d",
            dbFields,
            dbTableName,
            10)

        val dbHelper = DBSearchHelper(context)
        val db = dbHelper.writableDatabase

        try {
            // Rows are appended to arr_search, and entries already in the list are kept. If the
            // query fails, the list keeps whatever was added before the failure.
            val c = db.rawQuery(s, null)

            while (c.moveToNext()) {
                val vo = SearchVo()
                fillSearchVo(vo, c)
                arr_search.add(vo)
            }
            c.close()
        } catch (e: Exception) {

        }
        dbHelper.close()
    }

    fun getSearchSize(context: Context): Int {

        var size = 0
        // The number of searches getSearch lists: one per text, 10 at most.
        val s: String = String.format("SELECT COUNT(*) FROM (SELECT searchText FROM %s WHERE searchDeleted = 0 GROUP BY searchText LIMIT %d)",
            dbTableName,
            10)

        val dbHelper = DBSearchHelper(context)
        val db = dbHelper.writableDatabase

        try {
            val c = db.rawQuery(s, null)
            // COUNT(*) always returns exactly one row, even on an empty table, which yields 0.
            c.moveToFirst()
            size = c.getInt(0)
            c.close()
        } catch (e: Exception) {
            size = 0
        }
        dbHelper.close()

        return size
    }
}
