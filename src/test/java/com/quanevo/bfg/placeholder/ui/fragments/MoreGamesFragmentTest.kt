/*
 * Runs the more-games page fetch against a local HTTP server and checks the query, the cache and
 * what the fragment shows. serve() records each request's JSON query and answers with page, unless
 * hold keeps it waiting. start() restarts the activity as a new process would, then waits for
 * either a loaded page or the flag that the game runs instead. The first start never fetches.
 * Later starts send the saved date and launch count, cache a page whose updated_at is newer or
 * missing, and fall back to the cache when the server fails.
 */
package com.quanevo.bfg.placeholder.ui.fragments

import android.view.View
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.NotGameActivity
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.cc5.BuildConfig
import com.quanevo.cc5.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.Collections
import kotlin.concurrent.thread

class MoreGamesFragmentTest : AppHost() {
    /**
     * Port 0 lets the system pick a free port; the socket is bound to loopback only.
     */
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    /**
     * Synchronized because the server thread adds to it while the test thread reads it.
     */
    private val queries: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())
    /**
     * Set by each test before start(); the empty default is sent as an empty body.
     */
    @Volatile private var page: String? = ""
    /**
     * While true, the server keeps each request waiting before it answers.
     */
    @Volatile private var hold = false

    // A plain HTTP server (the JVM's client sends the JSON query unescaped); a null page drops the connection.
    // It answers once the activity is up, as on a device, where onCreate and onStart run in one message.
    @Before
    fun serve() {
        // The URL that the page request goes to during this test; reset() clears it.
        System.setProperty("moregames_url", "http://127.0.0.1:${server.localPort}/moregames")
        thread(isDaemon = true) {
            // accept() throws once reset() closes the socket, which gives null and ends the loop.
            // A finished answer gives Unit, so the break follows only a failed accept.
            while (true) server.runCatching { accept() }.getOrNull()?.use { s ->
                val lines = s.getInputStream().bufferedReader().let { r -> generateSequence { r.readLine()?.takeIf(String::isNotEmpty) }.toList() }
                // The JSON sits between json= and the protocol at the end of the request line;
                // substringBeforeLast keeps JSON that itself holds spaces, as an updated_at of
                // 2024-01-02 10:00:00 does.
                queries += JSONObject(URLDecoder.decode(lines[0].substringAfter("json=").substringBeforeLast(" HTTP/"), "UTF-8"))
                while (hold) Thread.sleep(5)
                // A null page leaves without writing; use then closes the socket.
                val body = page?.toByteArray() ?: return@use
                // Content-Length with Connection: close lets the client read exactly the body and
                // stop.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray() + body)
            } ?: break
        }
    }

    @After
    fun reset() {
        // Closing the socket also ends the server thread.
        server.close()
        System.clearProperty("moregames_url")
        // The flag is static, so it would otherwise carry into the next test.
        NotGameActivity.m_bIsMoregamesShown = false
    }

    /**
     * The date goes both in the updated_at meta tag and in the body, so pages with different dates
     * differ.
     */
    private fun page(date: String) = "<html><head><meta name=\"updated_at\" content=\"$date\"></head><body>$date</body></html>"
    private val cache get() = File(App.app.cacheDir, "www/moregames.html")
    private val savedDate get() = AppSharedPreferences.getString(NotGameActivity.m_MoreGamesUpdated_at, "")
    private fun frag(a: QuaneVoActivity) = a.findViewById<View>(R.id.moreGamesFrag)
    /**
     * null until the fragment's WebView has loaded data.
     */
    private fun loaded(a: QuaneVoActivity) =
        shadowOf((a.supportFragmentManager.findFragmentById(R.id.moreGamesFrag) as MoreGamesFragment).webViewPage).lastLoadDataWithBaseURL

    /** Starts the app again as a new process would (the flag is static), then waits for the page or the command. */
    private fun start(): QuaneVoActivity {
        // Takes down the previous activity, if there is one, before the new one starts.
        controller?.pause()?.stop()?.destroy()
        NotGameActivity.m_bIsMoregamesShown = false
        // Keeps the answer back until launch() has returned.
        hold = true
        val a = launch()
        hold = false
        // Waits up to 500 rounds of idle() plus 20 ms, more than ten seconds, for either outcome.
        repeat(500) { if (loaded(a) != null || NotGameActivity.m_bIsMoregamesShown) return a; idle(); Thread.sleep(20) }
        fail("no page, no command")
        // Never reached; Assert.fail is declared void, so Kotlin needs the return.
        return a
    }

    @Test
    fun firstStartShowsNothingAndRunsTheGame() {
        // First start: with no start counted yet, the game runs at once, nothing is fetched and
        // the count becomes 1.
        val a = launch()
        assertTrue(NotGameActivity.m_bIsMoregamesShown)
        assertEquals(View.GONE, frag(a).visibility)
        assertNull(loaded(a))
        assertTrue(queries.isEmpty())
        assertEquals(1, AppSharedPreferences.getInt(NotGameActivity.m_StartCountID, 0))
    }

    @Test
    fun laterStartFetchesCachesAndShowsThePage() {
        page = page("2024-01-02 10:00:00")
        // At 800 by 600 dp the query reports those sizes and a tablet; at 854 by 480 dp below it
        // reports mobile.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp")
        // This first start fetches nothing, so the single query comes from start().
        launch()
        var a = start()
        var q = queries.single()
        // updated_at is empty while no date has been saved.
        assertEquals(listOf("", "com.quanevo.chr4full", "800", "600", "freemium", "android", "1", "tablet"),
            listOf("updated_at", "app_id", "screen_width", "screen_height", "payment_model", "platform", "launch_count", "device").map(q::getString))
        assertTrue(q.getString("installed_games").split(",").contains("com.quanevo.chr4full"))
        assertEquals(page, cache.readText())
        assertEquals("2024-01-02 10:00:00", savedDate)
        // Loaded as data with the cache folder as its base URL, so relative links in the page
        // resolve to files there.
        loaded(a)!!.run { assertEquals(page, data); assertEquals("file://${App.app.cacheDir}/www/", baseUrl) }

        RuntimeEnvironment.setQualifiers("w854dp-h480dp")
        a = start()
        q = queries.last()
        // The second query sends the saved date and a launch count one higher.
        assertEquals(listOf("2024-01-02 10:00:00", "2", "mobile"), listOf("updated_at", "launch_count", "device").map(q::getString))
        assertEquals(page, loaded(a)!!.data)
    }

    @Test
    fun newerDateReplacesCacheAndFailuresFallBack() {
        // Counts as a later start, so the page is fetched.
        AppSharedPreferences.putInt(NotGameActivity.m_StartCountID, 1)
        AppSharedPreferences.putString(NotGameActivity.m_MoreGamesUpdated_at, "2024-01-02 10:00:00")
        cache.apply { parentFile!!.mkdirs() }.writeText("cached")

        // One second older than the saved date: the page is shown, but the cache and the saved
        // date stay as they were.
        page = page("2024-01-02 09:59:59")
        assertEquals(page, loaded(start())!!.data)
        assertEquals("cached", cache.readText())
        assertEquals("2024-01-02 10:00:00", savedDate)

        page = page("2024-01-02 10:00:01")
        start()
        assertEquals(page, cache.readText())
        assertEquals("2024-01-02 10:00:01", savedDate)

        // A page without a date is cached but leaves the saved date as it was.
        page = "<html>no date</html>"
        start()
        assertEquals(page, cache.readText())
        assertEquals("2024-01-02 10:00:01", savedDate)

        // The server drops the connection, so the cached page is shown.
        page = null
        assertEquals("<html>no date</html>", loaded(start())!!.data)

        // No cache and a failing server: nothing is shown and the game runs.
        cache.delete()
        val a = start()
        assertNull(loaded(a))
        assertTrue(NotGameActivity.m_bIsMoregamesShown)
        assertEquals(View.GONE, frag(a).visibility)
    }

    @Test
    fun toGameButtonRunsTheGame() {
        AppSharedPreferences.putInt(NotGameActivity.m_StartCountID, 1)
        page = page("2024-01-02 10:00:00")
        val a = start()
        // With the page loaded by start(), the fragment shows once the game's resources are ready,
        // except in GALAXY_STORE builds.
        a.onGameResourcesReady()
        assertEquals(if (BuildConfig.STORE == "GALAXY_STORE") View.GONE else View.VISIBLE, frag(a).visibility)
        // The to-game button hides the fragment and sets the flag that the game runs.
        a.findViewById<View>(R.id.to_game).performClick()
        assertTrue(NotGameActivity.m_bIsMoregamesShown)
        assertEquals(View.GONE, frag(a).visibility)
    }
}
