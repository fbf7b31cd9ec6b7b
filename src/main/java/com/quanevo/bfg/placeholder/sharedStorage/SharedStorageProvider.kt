/*
 * Serves one SQLite table of key, value and update-time records as a ContentProvider. The
 * companion derives the authority and content URI from the application id, and DbHelper creates
 * the table on first open. onCreate must run before query or insert, which use the lateinit
 * helper. Reads return the whole table, writes replace by key, and update and delete change
 * nothing.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import com.quanevo.cc5.BuildConfig

/**
 * Key/value records of SharedStorage, kept in this app's SQLite database. The maker's other apps
 * signed with the same certificate read them through this provider.
 */
class SharedStorageProvider : ContentProvider()
{
    companion object staticFields
    {
        // One provider per app: the authority starts with the application id.
        val AUTHORITY = "${BuildConfig.APPLICATION_ID}.${SharedStorageProvider::class.simpleName}"
        const val TABLE = "shared_storage"
        val CONTENT_STR = fullContentPathFromAuthority(AUTHORITY)
        // insert returns this URI with the new row id appended.
        val CONTENT_URI: Uri = Uri.parse(CONTENT_STR)

        fun fullContentPathFromAuthority(authority: String): String = "content://$authority/$TABLE"
    }

    object dbFields
    {
        const val _key = "key"
        const val _value = "value"
        // Seconds since the epoch.
        const val _updated = "updated"

        // The column order of every returned row: value, updated, key.
        val columns = arrayOf(_value, _updated, _key)
    }

    private class DbHelper(context: Context) : SQLiteOpenHelper(context, "shared_storage.db", null, 1)
    {
        override fun onCreate(db: SQLiteDatabase)
        {
            // Making key the primary key is what lets insert's CONFLICT_REPLACE find and replace
            // the record for a key.
            db.execSQL("CREATE TABLE $TABLE (${dbFields._key} TEXT PRIMARY KEY NOT NULL, " +
                    "${dbFields._value} TEXT NOT NULL, ${dbFields._updated} INTEGER NOT NULL)")
        }

        /**
         * The database is opened at version 1, so no upgrade step runs.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private lateinit var m_dbHelper: DbHelper

    override fun onCreate(): Boolean
    {
        // The database itself is opened on the first readable or writable access.
        m_dbHelper = DbHelper(context!!)
        return true
    }

    /**
     * Every record, whatever the uri, projection, selection or order: columns value, updated, key.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor
    {
        return m_dbHelper.readableDatabase.query(TABLE, dbFields.columns, null, null, null, null, null)
    }

    /**
     * A record for a key already stored replaces its value and time.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri?
    {
        // REPLACE deletes the row with the same key and inserts a new one, so the row id changes;
        // -1 means the insert failed, e.g. values missing a NOT NULL column.
        val rowId = m_dbHelper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        return if (rowId == -1L) null else ContentUris.withAppendedId(CONTENT_URI, rowId)
    }

    // Records are only added or replaced: nothing is updated or deleted through the provider.
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * A directory type: the URI stands for a set of rows, not one item.
     */
    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/vnd.$AUTHORITY.$TABLE"
}
