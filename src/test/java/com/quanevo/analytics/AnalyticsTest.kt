package com.quanevo.analytics

import android.os.Build
import com.quanevo.analytics.AppAnalytics.SessionEvent
import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsTest : AppHost() {
    private fun sent() = AnalyticsWrapper.getFirebaseWrapper()!!.sentEvents

    @Test
    fun firstStartSendsTheDeviceInfo() {
        val act = launch()
        val info = sent().last { it.name == "FirstRunDeviceInfo" }.params
        val metrics = act.resources.displayMetrics
        assertEquals(listOf(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "${metrics.widthPixels}x${metrics.heightPixels}", "en_US"),
            listOf("manufacturer", "model", "os_version", "screen", "language").map(info::getString))
        assertEquals(listOf(Build.VERSION.SDK_INT.toLong(), metrics.densityDpi.toLong()), listOf("api_level", "density_dpi").map(info::getLong))
    }

    @Test
    fun firebaseOnlyEventsGoAtOnceOthersWaitForAReadyActivity() {
        val act = launch()
        controller!!.pause().stop().destroy()
        val n = sent().size
        SessionEvent(act, "all").addParam("k", 1).sendEvent()
        SessionEvent(act, "fb").apply { setOnlyFB(true) }.addParam("k", 2).sendEvent()
        fun mine() = sent().drop(n).filter { it.name == "all" || it.name == "fb" }.map { "${it.name} ${it.params.getLong("k")}" }
        assertEquals(listOf("fb 2"), mine())
        launch()
        assertEquals(listOf("fb 2", "all 1"), mine())
    }
}
