/*
 * Checks what the analytics layer hands to Firebase Analytics, read back through AppHost's log
 * parsing. It covers three cases: the device info sent on first start, the split between events
 * that go out at once and events that wait for a ready activity, and JSON strings turned into
 * event parameters. Each test launches the activity first so that the analytics layer is up.
 */
package com.quanevo.analytics

import android.os.Build
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.quanevo.analytics.AppAnalytics.SessionEvent
import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsTest : AppHost() {
    @Test
    fun firstStartSendsTheDeviceInfo() {
        val act = launch()
        // The last FirstRunDeviceInfo event is taken, and `last` throws if none was logged, which
        // fails the test.
        val info = firebaseEvents().last { it.first == "FirstRunDeviceInfo" }.second
        val metrics = act.resources.displayMetrics
        // Expected values come from the same Build fields and display metrics the app reads, so
        // the check holds on any configured device; only the language is fixed, at the test
        // environment's en_US.
        assertEquals(listOf(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "${metrics.widthPixels}x${metrics.heightPixels}", "en_US",
            "${Build.VERSION.SDK_INT}", "${metrics.densityDpi}"),
            listOf("manufacturer", "model", "os_version", "screen", "language", "api_level", "density_dpi").map(info::get))
    }

    @Test
    fun firebaseOnlyEventsGoAtOnceOthersWaitForAReadyActivity() {
        val act = launch()
        // Destroying the activity leaves none ready, so an event without the Firebase-only flag
        // must be held back.
        controller!!.pause().stop().destroy()
        // Only events logged after this count are compared, so earlier events from the launch
        // don't interfere.
        val n = firebaseEvents().size
        SessionEvent(act, "all").addParam("k", 1).sendEvent()
        SessionEvent(act, "fb").apply { setOnlyFB(true) }.addParam("k", 2).addParam("d", 0.5).addParam("s", "x").sendEvent()
        // toSortedMap fixes the parameter order for the string compare, and values are the strings
        // parsed from the log, so 2 and 0.5 appear as "2" and "0.5".
        fun mine() = firebaseEvents().drop(n).filter { it.first == "all" || it.first == "fb" }.map { "${it.first} ${it.second.toSortedMap()}" }
        assertEquals(listOf("fb {d=0.5, k=2, s=x}"), mine())
        // A new launch makes an activity ready, which releases the held "all" event after the
        // Firebase-only one already sent.
        launch()
        assertEquals(listOf("fb {d=0.5, k=2, s=x}", "all {k=1}"), mine())
    }

    @Test
    fun jsonEventsSendEachMemberAsAParameterAndBadJsonNothing() {
        val act = launch()
        EventInterpreter.sendAnalyticsJson(act, "json", """{"level":3,"name":"cave"}""")
        // A blank string still sends its event with no parameters, while malformed JSON sends
        // nothing, as the expected list shows.
        EventInterpreter.sendAnalyticsJson(act, "empty", " ")
        EventInterpreter.sendAnalyticsJson(act, "bad", """{"level":""")
        assertEquals(listOf("json {level=3, name=cave}", "empty {}"),
            firebaseEvents().filter { it.first in setOf("json", "empty", "bad") }.map { "${it.first} ${it.second.toSortedMap()}" })
    }
}
