/*
 * Tests ZohoDeskManager sign-in, uploads and tickets against a local endpoint. The endpoint is set
 * in the zoho.jwt.url property, records each query string and returns a fixed token. Showing
 * writes info.json and shows the login fragment. signIn types an email into the form's first
 * child, clicks the second child and waits until the fragment is removed.
 * StandInDesk.setReachableForTest(true) decides whether sign-in succeeds: without it, the portal
 * never opens even though the token endpoint answered. reset clears the desk state, the property
 * and the server after each test.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.cc5.R
import com.sun.net.httpserver.HttpServer
import com.zoho.desk.asap.PortalHomeActivity
import com.zoho.desk.asap.api.StandInDesk
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

class ZohoDeskManagerTest : AppHost() {
    private val emails = mutableListOf<String?>()
    /**
     * Port 0 picks a free port; the server is started in jwtSetting.
     */
    private val jwtServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/jwt") { ex ->
            emails += ex.requestURI.query
            // 9 is the byte length of "jwt-token".
            ex.sendResponseHeaders(200, 9); ex.responseBody.use { it.write("jwt-token".toByteArray()) }
        }
    }

    @Before
    fun jwtSetting() {
        jwtServer.start()
        System.setProperty("zoho.jwt.url", "http://127.0.0.1:${jwtServer.address.port}/jwt")
    }

    @After
    fun reset() {
        StandInDesk.resetForTest()
        System.clearProperty("zoho.jwt.url")
        jwtServer.stop(0)
    }

    private fun startedPortal() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun signIn(a: QuaneVoActivity) {
        val form = a.supportFragmentManager.findFragmentById(R.id.zohoLoginFrag)!!.requireView() as ViewGroup
        (form.getChildAt(0) as EditText).setText("ann@example.com")
        // The second child is the submit control, clicked after the email is entered.
        form.getChildAt(1).performClick()
        var waited = 0
        // Waits at most 500 rounds of 10 ms for the login fragment to go away.
        while (a.supportFragmentManager.findFragmentById(R.id.zohoLoginFrag) != null && waited++ < 500) { idle(); Thread.sleep(10) }
        idle()
    }

    private fun progress(a: QuaneVoActivity) = a.findViewById<View>(R.id.progressBarLayout).visibility

    @Test
    fun showSignsInWithJwtThenUploadsAndTicketGetsSaveDataComment() {
        StandInDesk.setReachableForTest(true)
        val a = launch()
        val save = File(a.filesDir, "saves/profile.sav").apply { parentFile!!.mkdirs(); writeText("save") }
        engine { ZohoDeskManager.show("""{"Player":"p1"}""", save.path) }
        val info = JSONObject(File(save.parentFile, "info.json").readText())
        assertEquals("p1", info.getString("Player"))
        assertEquals("Hidden - Cost of Beauty", info.getString("Game_Name"))
        idle()

        signIn(a)
        // The typed email reaches the token endpoint as the query string.
        assertEquals(listOf("email=ann@example.com"), emails)
        assertEquals(PortalHomeActivity::class.java.name, startedPortal())
        assertEquals(View.GONE, progress(a))
        val m = ZohoDeskManager.getInstance()
        val uploaded = listOf(m.ID_saveData, m.ID_infoJson)
        // After sign-in, both the save file and info.json have upload ids.
        assertTrue(uploaded.all { it != null })

        val ticket = ZDPortalSubmitTicket.submit("Crash", "on level 2")!!
        idle()
        val comment = StandInDesk.getCommentsForTest(ticket.id).single()
        // A submitted ticket gets exactly one comment, "SaveData", carrying both upload ids.
        assertEquals("SaveData" to uploaded, comment.content to comment.attachmentIds)

        engine { a.showZohodesk() }
        idle()
        assertEquals(PortalHomeActivity::class.java.name, startedPortal())
        // Once signed in, a later show opens the portal directly, without the login fragment.
        assertNull(a.supportFragmentManager.findFragmentById(R.id.zohoLoginFrag))
    }

    @Test
    fun failedJwtLoginEndsTheProgress() {
        val a = launch()
        engine { a.showZohodesk() }
        idle()
        signIn(a)
        // The token endpoint was called once, but sign-in still fails; the progress must end and
        // no portal may open.
        assertEquals(1, emails.size)
        assertEquals(View.GONE, progress(a))
        assertFalse(ZohoDeskManager.getApiProvider().isUserSignedIn)
        assertNull(startedPortal())
    }

    @Test
    fun showZohodeskSignsInWithNoInfoShownYet() {
        StandInDesk.setReachableForTest(true)
        val a = launch()
        engine { a.showZohodesk() }
        idle()
        signIn(a)
        assertEquals(PortalHomeActivity::class.java.name, startedPortal())
    }
}
