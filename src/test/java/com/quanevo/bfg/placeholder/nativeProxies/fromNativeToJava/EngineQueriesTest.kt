/*
 * Checks that the engine's query entry points on CallJava and JProxyJava give matching answers:
 * storage and log paths, language, store, connectivity, package, assets and system info. Both
 * classes cache paths in static fields, so the caches are reset around every test. Results are
 * collected on the engine side into one list and compared in pairs, one value from each class.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava

import android.net.ConnectivityManager
import android.os.Environment
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.nativeProxies.JProxyJava
import com.quanevo.cc5.BuildConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

class EngineQueriesTest : AppHost() {
    /**
     * The expected package name. It also forms part of the obb and log paths.
     */
    private val pkg = "com.quanevo.chr4full"

    /**
     * Resets both classes' cached paths so each test computes them afresh instead of reading a
     * value cached by an earlier test.
     */
    @Before @After fun clearCaches() {
        CallJava.m_srDocumentsPath = ""; JProxyJava.m_srDocumentsPath = ""
        CallJava.m_srExternalResourcesPath = ""; JProxyJava.m_srExternalResourcesPath = ""
    }

    @Test fun queries() {
        val a = launch()
        val ext = Environment.getExternalStorageDirectory().path
        val locale = Locale.getDefault()
        // With pt-BR as the default locale, the language query returns only "pt". The old locale
        // is restored in finally so later tests are not affected.
        Locale.setDefault(Locale("pt", "BR"))
        val r = try { engine { listOf(
            CallJava.getDocumentsPath(), JProxyJava.getDocumentsPath(),
            CallJava.getLogsPath(), JProxyJava.getLogsPath(),
            CallJava.getExternalImagesPath(), JProxyJava.getExternalImagesPath(),
            CallJava.getApkPath(), JProxyJava.getApkPath(),
            CallJava.getSystemLanguage(), JProxyJava.getSystemLanguage(),
            CallJava.getExternalResourcesPathMainObb(), JProxyJava.getExternalResourcesPathMainObb(),
            CallJava.isGoogleStore(), JProxyJava.isGoogleStore(),
            CallJava.hasConnection(), JProxyJava.hasConnection(),
            CallJava.getPackageName(), CallJava.getAssetManager(), JProxyJava.getAssetManager(),
            CallJava.getSystemInfo(), JProxyJava.getSystemInfo()) } } finally { Locale.setDefault(locale) }
        // The expected values line up with the pairs in r. The entry r[10] sits at index 5, so for
        // the main obb path only agreement between the two classes is checked.
        val expected = listOf(a.filesDir.absolutePath, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/QuaneVo/$pkg/logs/",
            "$ext/Pictures/Hidden - Cost of Beauty/", a.applicationInfo.sourceDir, "pt", r[10],
            BuildConfig.STORE == "GOOGLE_PLAY", true)
        // Entry i is compared with r[2i] and r[2i+1].
        expected.forEachIndexed { i, v -> assertEquals("$i", listOf(v, v), r.subList(2 * i, 2 * i + 2)) }
        // Asking for the log and image paths creates those folders.
        assertEquals(true, File(r[2] as String).isDirectory && File(r[4] as String).isDirectory)
        assertEquals(pkg, r[16]); assertSame(a.assets, r[17]); assertSame(a.assets, r[18])
        // Both system-info strings are JSON objects with ten keys, and api_level matches the SDK
        // the test runs on.
        for (info in r.subList(19, 21).map { JSONObject(it as String) }) {
            assertEquals(10, info.length())
            assertEquals("35", info.getString("api_level"))
        }
        // Clearing the wifi, mobile and active network info makes both hasConnection calls return
        // false.
        shadowOf(App.app.baseContext.getSystemService(ConnectivityManager::class.java)).run {
            setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); setActiveNetworkInfo(null) }
        assertEquals(listOf(false, false), engine { listOf(CallJava.hasConnection(), JProxyJava.hasConnection()) })
    }

    @Test fun resourcesPathNeeds1024PakAndLogsFallBackInside() {
        val a = launch()
        val obb = Environment.getExternalStorageDirectory().path + "/android/obb/$pkg"
        val paths = { engine { listOf(CallJava.getExternalResourcesPath(), JProxyJava.getExternalResourcesPath()) } }
        // Without 1024.pak in the obb folder, the resources path is empty.
        assertEquals(listOf("", ""), paths())
        val pak = File(obb, "1024.pak").apply { parentFile!!.mkdirs(); writeText("pak") }
        // Once the pak has been found, the path is cached, so it is still returned after the file
        // is deleted.
        assertEquals(listOf(obb, obb), paths())
        pak.delete()
        assertEquals(listOf(obb, obb), paths())
        val quanevo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QuaneVo")
        // A plain file where the Downloads folder would be blocks the log folder there, so the log
        // path falls back to logs under the app's files directory.
        quanevo.deleteRecursively(); quanevo.writeText("")
        val logs = a.filesDir.path + "/logs/"
        assertEquals(listOf(logs, logs), engine { listOf(CallJava.getLogsPath(), JProxyJava.getLogsPath()) })
        // Removed so that later tests can create the folder again.
        quanevo.delete()
    }
}
