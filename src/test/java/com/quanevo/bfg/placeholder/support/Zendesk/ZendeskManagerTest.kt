/*
 * Tests ZendeskManager and the activity's showZendesk. A show writes info.json next to the given
 * save file, combining the caller's JSON with app, platform and screen data, and opens
 * ZendeskActivity. Each entry on that screen starts one Zendesk screen; the request entry attaches
 * the save file and uses a subject built from the OS version and the app id. The second test
 * checks that an anonymous identity comes from the zendesk_user_profile preferences only when both
 * name and email are set. @After clears it.
 */
package com.quanevo.bfg.placeholder.support.Zendesk

import android.content.Intent
import android.view.ViewGroup
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.request.RequestActivity
import java.io.File

class ZendeskManagerTest : AppHost() {
    @After
    fun noIdentity() = Zendesk.INSTANCE.setIdentity(null)

    /**
     * Idles first so pending starts happen. Each call takes the next started intent off the queue.
     */
    private fun started(): Intent = idle().let { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    @Test
    fun showWritesInfoAndSupportScreenOpensEachEntry() {
        val a = launch()
        engine { a.showZendesk() }
        assertEquals(ZendeskActivity::class.java.name, started().component!!.className)

        val save = File(a.filesDir, "saves/profile.sav").apply { parentFile!!.mkdirs(); writeText("save") }
        engine { ZendeskManager.show("""{"Player":"p1"}""", save.path) }
        // info.json is written in the same folder as the save file.
        val info = JSONObject(File(save.parentFile, "info.json").readText())
        assertEquals("p1", info.getString("Player"))
        assertEquals("com.quanevo.chr4full", info.getString("AppID"))
        assertEquals("Hidden - Cost of Beauty", info.getString("Game_Name"))
        assertEquals(35, info.getInt("TargetPlatformSDK"))
        val size = helperFuncs.getScreenResolution(a)
        // The resolution is formatted as {width,height}.
        assertEquals("{${size.width},${size.height}}", info.getString("Resolution"))

        val screen = Robolectric.buildActivity(ZendeskActivity::class.java, started()).setup().get()
        // Text that is not JSON still opens the support screen.
        engine { ZendeskManager.show("not json", save.path) }
        assertEquals(ZendeskActivity::class.java.name, started().component!!.className)
        val entries = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Clicks each entry in order and collects the intent it started.
        val opened = (0 until entries.childCount).map { entries.getChildAt(it).performClick(); idle(); started() }
        assertEquals(listOf("zendesk.support.guide.HelpCenterActivity", "zendesk.support.guide.ViewArticleActivity",
            "zendesk.support.request.RequestActivity", "zendesk.support.requestlist.RequestListActivity",
            "zendesk.messaging.MessagingActivity"), opened.map { it.component!!.className })
        // The third entry is the request form, which must carry the save file as an attachment.
        assertEquals(listOf(save.absolutePath), opened[2].getStringArrayExtra(RequestActivity.EXTRA_FILES)!!.toList())
        assertEquals("${helperFuncs.getVersionOS()} com.quanevo.chr4full", opened[2].getStringExtra(RequestActivity.EXTRA_SUBJECT))
    }

    @Test
    fun identitySetOnlyWithNameAndEmail() {
        val profile = RuntimeEnvironment.getApplication().getSharedPreferences("zendesk_user_profile", 0)
        profile.edit().putString("name", "Ann").commit()
        launch()
        assertNull(Zendesk.INSTANCE.identity)
        // Stopping and launching again makes the activity read the preferences anew.
        stopActivity()
        profile.edit().putString("email", "ann@example.com").commit()
        launch()
        val identity = Zendesk.INSTANCE.identity as AnonymousIdentity
        assertEquals("Ann" to "ann@example.com", identity.name to identity.email)
    }
}
