/*
 * A single test that starts the app and lets it run for about three seconds of both looper and
 * real time. It then prints the engine log, the visibility of the main views and the path of a PNG
 * drawn from the window's decor view. Requests for the ad-id counter and the more-games page go to
 * a local server that answers every path with 200 and an empty body.
 */
package com.quanevo.bfg.placeholder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.quanevo.cc5.R
import org.junit.Test
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** The start (see README): the app as Android starts it, run for a few seconds, then its state. */
class Launch : AppHost() {
    @Test
    fun start() {
        // The maker's servers can't be had here: the settings point at one on this machine.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of -1 sends 200 with no response body.
        server.createContext("/") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        NotGameActivity.m_IdfaCounterUrl = "http://127.0.0.1:${server.address.port}/idfa"
        // Set before launch so the value is in place when the activity starts.
        System.setProperty("moregames_url", "http://127.0.0.1:${server.address.port}/moregames")
        val activity = launch()
        // Thirty rounds of 100 ms looper time plus 100 ms real sleep let both posted tasks and
        // background threads make progress.
        repeat(30) { idle(100); Thread.sleep(100) }
        println("== What the engine got")
        engineCalls().forEach(::println)
        println("== The screen")
        val views = mapOf("progress bar" to R.id.progressBarLayout, "game view root" to R.id.gameLayout,
            "more games" to R.id.moreGamesFrag, "asset download" to R.id.playAssetDeliveryFrag)
        views.forEach { (name, id) -> println("$name: " + visibility(activity.findViewById(id))) }
        println("game view: " + visibility(activity.mView))
        val decor = activity.window.decorView
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // would have.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The image goes to the directory named by the buildDir system property.
        val png = File(System.getProperty("buildDir"), "launch.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $png")
        server.stop(0)
    }

    /**
     * A null view falls through to "missing".
     */
    private fun visibility(view: View?) = when (view?.visibility) {
        View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; View.GONE -> "gone"; else -> "missing"
    }
}
