package com.obribex.tvsche.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

//SQLiteOpenHelper 클래스는 직접적인 사용을 권장하지 않으며 해당 클래스를 상속받은 별도의 클래스를 만들어서 사용하길 권장.
class DaoMainLinkHelper(context: Context) : SQLiteOpenHelper(context, dbName, null, dbRevision) {

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
     *
     * @param sqLiteDatabase The database.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // Creates the tables of all three DAOs in the one shared "tvdb" database file, in this
        // order.
        try {
            DaoGroup.onCreate(sqLiteDatabase)
            DaoSpc.onCreate(sqLiteDatabase)
            DaoLink.onCreate(sqLiteDatabase)
        } catch (e: Exception) {
        }

    }

    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version.
     *
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            // Each DAO upgrades its own tables; DaoSpc drops and recreates tb_spc2, so its rows
            // are lost on upgrade.
            DaoGroup.onUpgrade(db, oldVersion, newVersion)
            DaoSpc.onUpgrade(db, oldVersion, newVersion)
            DaoLink.onUpgrade(db, oldVersion, newVersion)
        } catch (e: Exception) {
        }

    }

    companion object {
        private var tag = DaoMainLinkHelper::class.java.simpleName
        /**
         * get revision number.
         */
        val DB_REVISION = 1

        /**
         * Raising DB_REVISION makes the next open of "tvdb" run onUpgrade for every DAO listed
         * above.
         */
        private val dbRevision = DB_REVISION
        private var dbName = "tvdb"
        private var instance: DaoMainLinkHelper? = null

        // 처음 사용하는 경우 이 함수를 통해서 DB에 접근해야함.
        fun getInstance(context: Context): DaoMainLinkHelper {
            // The helper built from the first context is kept and returned on every later call;
            // later contexts are not used.
            if (instance == null) {
                instance = DaoMainLinkHelper(context)
            }
            return instance as DaoMainLinkHelper
        }

        /**
         * Reads and writes the same value as tag.
         */
        internal var TAG: String
            get() = tag
            set(s) {
                tag = s
            }
    }
}
