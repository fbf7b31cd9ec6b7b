/*
 * Keeps a process-wide key to value map, built once from this app's content provider and from the
 * providers of other com.quanevo. packages that have the same signature. When sources clash, the
 * record with the larger update stamp wins. setValue updates the map and inserts the record into
 * this app's own provider only. Other apps' changes are therefore seen only when a new instance is
 * built.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import kotlin.jvm.JvmStatic

class SharedStorage(activity: Activity)
{
    /**
     * Holds the merged records, one per key, filled in init.
     */
    private var m_allSharedStorageRecords = mutableMapOf<String, SharedStorageRecord>()

    class SharedStorageRecord()
    {
        var m_value: String = ""
        var m_updated: String = ""
    }

    companion object staticMethods
    {
        val TAG = SharedStorage::class.simpleName

        @Volatile private var m_instance: SharedStorage? = null
        // Double-checked locking: activity is used only for the first creation, and later calls
        // return the existing instance.
        fun getInstance(activity: Activity) =
            m_instance ?: synchronized(SharedStorage::class)
            {
                if (m_instance == null) m_instance = SharedStorage(activity)
                m_instance!!
            }

        @JvmStatic
        fun hasKey(activity: Activity, _key: String): Boolean
        {
            return getInstance(activity).m_allSharedStorageRecords.containsKey(_key)
        }

        @JvmStatic
        fun getValue(activity: Activity, _key: String): String
        {
            // A missing key gives "", the same as a stored empty value. Use hasKey to tell the two
            // apart.
            return getInstance(activity).m_allSharedStorageRecords[_key]?.m_value ?: ""
        }

        @JvmStatic
        fun setValue(activity: Activity, _key: String, _value: String)
        {
            // Seconds since the epoch, e.g. 1234567 ms becomes 1234. This value is kept as a
            // string in memory and as a Long in the provider.
            val now = System.currentTimeMillis()/1000

            val newRecord = SharedStorageRecord().apply {
                m_value = _value
                m_updated = now.toString()
            }

            getInstance(activity).m_allSharedStorageRecords[_key] = newRecord

            val values = ContentValues()
            values.put(SharedStorageProvider.dbFields._key, _key)
            values.put(SharedStorageProvider.dbFields._value, _value)
            values.put(SharedStorageProvider.dbFields._updated, now)

            activity.contentResolver.insert(SharedStorageProvider.staticFields.CONTENT_URI, values)
        }

        private fun getAllDBRecords(activity: Activity, contentUri: Uri): MutableMap<String, SharedStorageRecord>
        {
            val mapRecords = mutableMapOf<String, SharedStorageRecord>()
            val cursor: Cursor

            // A null cursor yields an empty map. On an empty cursor, moveToFirst leaves
            // isAfterLast true, so the loop is skipped.
            cursor = activity.contentResolver.query(contentUri, null, null, null, null) ?: return mapRecords
            cursor.moveToFirst()

            while (!cursor.isAfterLast)
            {
                val record = SharedStorageRecord()

                // Column order: value, updated, key
                val k = cursor.getString(2)
                record.m_value = cursor.getString(0)
                record.m_updated = cursor.getString(1)

                mapRecords[k] = record
                cursor.moveToNext()
            }

            cursor.close()

            return mapRecords
        }

        private fun getSharedStorageContentProviders(activity: Activity): ArrayList<String>
        {
            val resultlist = ArrayList<String>()

            val myAuthority = SharedStorageProvider.staticFields.AUTHORITY

            // Matches authorities such as "com.quanevo.other.SharedStorageProvider", where the
            // text before the class name is free.
            var regex = Regex("com\\.quanevo\\..*${SharedStorageProvider::class.simpleName}")
            var infos = activity.packageManager.getInstalledPackages(0)
            for (info in infos) {
                if (!info.packageName.startsWith("com.quanevo.")) continue
                // Only packages signed with the same certificate as this app are read.
                if (activity.packageManager.checkSignatures(activity.packageName, info.packageName) != PackageManager.SIGNATURE_MATCH) continue
                var _infos = activity.packageManager.getPackageInfo(
                    info.packageName,
                    PackageManager.GET_PROVIDERS
                ).providers ?: continue



                for (_info in _infos) {
                    // This app's own authority is skipped here because its path is always added at
                    // index 0 below.
                    if (_info != null && _info.authority != null && _info.authority != null && _info.authority != myAuthority && regex.containsMatchIn(_info.authority))
                        resultlist.add(SharedStorageProvider.staticFields.fullContentPathFromAuthority(_info.authority))
                }
            }
            resultlist.add(0, SharedStorageProvider.staticFields.CONTENT_STR)


            return resultlist
        }
    }

    init {
        val paths = getSharedStorageContentProviders(activity)
        for (path in paths) {
            val uri = Uri.parse(path)
            getAllDBRecords(activity, uri).forEach {

                if (!m_allSharedStorageRecords.containsKey(it.key))
                    m_allSharedStorageRecords[it.key] = it.value
                else
                {
                    // The stamps are compared as strings, e.g. "1235" > "1234", so the later
                    // record replaces the one already held.
                    if (m_allSharedStorageRecords[it.key]!!.m_updated < it.value.m_updated)
                        m_allSharedStorageRecords[it.key] = it.value
                }
            }
        }
    }
}
