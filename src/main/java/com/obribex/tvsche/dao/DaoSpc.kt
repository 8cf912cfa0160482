/*
 * Holds the tb_spc2 table in the shared tvdb database, whose DaoMainLinkHelper calls this object's
 * onCreate and onUpgrade. getSpcAll appends every row to a LinkSpcArray, sorted by sp_type and
 * then home_rk. resetSpc replaces the table's contents with a given array. Connections come from
 * the shared singleton helper and are not closed here.
 */
package com.obribex.tvsche.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.obribex.tvsche.model.arr.LinkSpcArray
import com.obribex.tvsche.model.dataVo.LinkSpcVo
import com.obribex.tvsche.preference.AdPreference
import java.util.Locale

object DaoSpc {
    private val tag = DaoSpc::class.java.simpleName

    private val dbTableName = "tb_spc2"

    /** DB 테이블 생성 SQL.  */
    private val dbCreateSql = "create table $dbTableName(" +
            "id int primary key, " +/** 광고 아이디. */
            "aid int, " +/** 아이디.  */
            "link int, " + /** 실제 연결된 link id. */
            "sp_type int, " +
            "home_rk int" +/** 순위.  */
    ");"

    /**
     * The column order here must match the cursor indices 0 to 4 in fillLinkSpcVo.
     */
    private val dbFields = "id, aid, link, sp_type, home_rk"

    fun getDB_FIELDS() = dbFields

    fun getDB_TABLE_NAME() = dbTableName

    private fun fillLinkSpcVo(p_vo: LinkSpcVo, p_cur: Cursor) {
        try {
            p_vo.nSpcId = p_cur.getInt(0)
            p_vo.nAppLinkId = p_cur.getInt(1)
            p_vo.nLinkId = p_cur.getInt(2)
            p_vo.nSpcType = p_cur.getInt(3)
            p_vo.nRank = p_cur.getInt(4)
        } catch (e: Exception) {

        }
    }

    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(dbCreateSql)
        db.execSQL("CREATE index idx_spc1 ON " + dbTableName + "(aid)")
        // This composite index matches the ORDER BY sp_type, home_rk that getSpcAll uses.
        db.execSQL("CREATE index idx_spc2 ON " + dbTableName + "(sp_type, home_rk ASC)")
    }

    /**
     * Any upgrade drops all rows. The table stays empty until resetSpc fills it again.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $dbTableName")
        onCreate(db)
    }


    /**
     * 데이터 추가.
     * @param context
     * @param p_db
     * @param p_vo
     */
    private fun insertSpc(context: Context, p_db: SQLiteDatabase, p_vo: LinkSpcVo) {
        val cv = ContentValues()
        try {
            cv.put("id", p_vo.nSpcId)
            cv.put("aid", p_vo.nAppLinkId)
            cv.put("link", p_vo.nLinkId)
            cv.put("sp_type", p_vo.nSpcType)
            cv.put("home_rk", p_vo.nRank)

            // insert returns -1 instead of throwing when a row conflicts. If the array holds two
            // entries with the same nSpcId, the first is stored and the second is skipped.
            p_db.insert(dbTableName, null, cv)
        } catch (e: Exception) {
        }

    }

    /**
     * 전체 목록 조회 (sp_type, home_rk 순).
     *
     * @param context
     * @param ar
     */
    fun getSpcAll(context: Context, ar: LinkSpcArray) {
        val s = "SELECT $dbFields FROM $dbTableName ORDER BY sp_type, home_rk"
        try {
            val dbHelper = DaoMainLinkHelper.getInstance(context)
            val db = dbHelper.readableDatabase
            val c = db.rawQuery(s, null)

            AdPreference.readRunMode(context)

            // Rows are appended to ar without clearing it first, so entries already there are
            // kept.
            while (c.moveToNext()) {
                val vo = LinkSpcVo()
                fillLinkSpcVo(vo, c)
                ar.add(vo)
            }
            c.close()

        } catch (e: Exception) {
        }

    }

    /**
     * 기존에 있던 DB 초기화 후 다시 저장함.
     *
     * @param context
     * @param arr
     */
    fun resetSpc(context: Context, arr: LinkSpcArray) {
        val dbHelper = DaoMainLinkHelper.getInstance(context)
        val db = dbHelper.writableDatabase

        try {
            // This delete runs before beginTransaction and commits on its own. If the inserts are
            // rolled back, the table is left empty.
            var s = String.format(Locale.getDefault(), "delete from %s", dbTableName)
            db.execSQL(s)
            db.beginTransaction()

            var vo: LinkSpcVo
            var i = 0
            // An empty array leaves the table empty after the delete.
            while (i < arr.size) {
                vo = arr[i]
                insertSpc(context, db, vo)
                i++
            }
            // This line is reached only after the loop ends. insertSpc catches its own errors, so
            // a row that fails to insert does not stop the loop or cause a rollback.
            db.setTransactionSuccessful()

        } catch (e: Exception) {
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back the inserts made in this
            // transaction.
            // A delete that throws comes before beginTransaction, and leaves none to end.
            if (db.inTransaction()) db.endTransaction()
        }
    }


}
