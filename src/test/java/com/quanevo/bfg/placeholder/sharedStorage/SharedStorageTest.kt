/*
 * Tests SharedStorage's key-value store and its merging with other installed apps that have the
 * same signature. OtherGame serves fixed rows of value, updated and key. install registers a
 * package with a given signature whose provider is OtherGame at <package>.SharedStorageProvider.
 * restart clears the static m_instance, so the next call rebuilds from disk and from providers, as
 * a new process would. It runs before and after each test so no state carries over.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.MatrixCursor
import android.net.Uri
import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SharedStorageTest : AppHost() {
    /** Another com.quanevo game's provider: rows value, updated, key. */
    class OtherGame : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("value", "updated", "key")).apply {
                // The row served for the differently signed package must never reach the result.
                if (uri.authority!!.startsWith("com.quanevo.alien")) addRow(arrayOf("alien", "9999999999", "mine"))
                else {
                    // Of these rows, "shared" must win over the local write, "mine" must lose to
                    // it, and "other" is added; the test asserts all three.
                    addRow(arrayOf("theirs", "9999999999", "shared"))
                    addRow(arrayOf("old", "1000000000", "mine"))
                    addRow(arrayOf("only", "1500000000", "other"))
                }
            }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    /**
     * Clearing the private static singleton forces a fresh load on the next call.
     */
    private fun restart() =
        SharedStorage::class.java.getDeclaredField("m_instance").apply { isAccessible = true }.set(null, null)

    private fun install(name: String, signature: String) {
        val authority = "$name.SharedStorageProvider"
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = name
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = name }
            providers = arrayOf(ProviderInfo().apply { this.authority = authority; this.name = OtherGame::class.java.name; packageName = name })
        })
        // Queries to this authority now reach an OtherGame instance.
        Robolectric.setupContentProvider(OtherGame::class.java, authority)
    }

    @Before @After
    fun newProcess() = restart()

    @Test
    fun setValueIsReadBackAlsoAfterRestart() {
        val a = launch()
        assertFalse(engine { SharedStorage.hasKey(a, "level") })
        engine { SharedStorage.setValue(a, "level", "7") }
        assertEquals("7", engine { SharedStorage.getValue(a, "level") })
        engine { SharedStorage.setValue(a, "level", "8") }
        restart()
        assertTrue(engine { SharedStorage.hasKey(a, "level") })
        assertEquals("8", engine { SharedStorage.getValue(a, "level") })
        // A missing key gives the empty string, not null.
        assertEquals("", engine { SharedStorage.getValue(a, "none") })
    }

    @Test
    fun otherGamesSignedAlikeAreMergedNewestWins() {
        val a = launch()
        // The app's own signature is set to match com.quanevo.other, so that package is merged and
        // com.quanevo.alien is not.
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).signatures = arrayOf(Signature("0a0b"))
        install("com.quanevo.other", "0a0b")
        install("com.quanevo.alien", "0c0d")
        engine { SharedStorage.setValue(a, "shared", "mine-new"); SharedStorage.setValue(a, "mine", "own") }
        restart()
        assertEquals("theirs", engine { SharedStorage.getValue(a, "shared") })
        assertEquals("own", engine { SharedStorage.getValue(a, "mine") })
        assertEquals("only", engine { SharedStorage.getValue(a, "other") })
    }
}
