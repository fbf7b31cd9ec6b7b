/*
 * Checks that ServerHelper.getRequest sends its answers and errors back to the engine. A local
 * HttpServer records each request URI and replies with the body "answer", using 200 for /ok and
 * 404 for anything else. Engine callbacks are read from engineCalls with the ServerHelper. prefix.
 * The second test counts Volley NetworkDispatcher threads before and after more requests, to show
 * that they reuse the existing dispatchers.
 */
package com.quanevo.bfg.placeholder.server

import com.android.volley.NetworkDispatcher
import com.quanevo.bfg.placeholder.AppHost
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class ServerHelperTest : AppHost() {
    private val hits = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the system pick a free port. The handler runs on server threads, which is why
     * hits is a CopyOnWriteArrayList.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            hits.add(ex.requestURI.toString())
            val body = "answer".toByteArray()
            ex.sendResponseHeaders(if (ex.requestURI.path == "/ok") 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @After fun stopServer() { server.stop(0) }

    /**
     * Gives up after about 3000 rounds of 10 ms without failing; the assertion that follows
     * reports the problem.
     */
    private fun waitFor(check: () -> Boolean) { repeat(3000) { if (check()) return; idle(); Thread.sleep(10) } }
    private fun results() = engineCalls().filter { it.startsWith("ServerHelper.") }

    @Test fun answersAndErrorsReachTheirCallbacks() {
        launch()
        // This first pair, with ids 0, brings the requests up; the test waits for both hits and
        // then idles so their callbacks are done.
        engine { ServerHelper.getRequest("$url/ok", 0, 0); ServerHelper.getRequest("$url/missing", 0, 0) }
        waitFor { hits.size == 2 }
        idle(300)
        engine { ServerHelper.getRequest("$url/ok?q=1", 11, 12); ServerHelper.getRequest("$url/missing", 21, 22) }
        waitFor { results().size == 2 }
        // A 404 reaches onRequestError with empty text even though the server sends a body. The
        // expected set holds only the second pair's ids.
        assertEquals(setOf("ServerHelper.onRequestComplete(11, answer)", "ServerHelper.onRequestError(22, )"), results().toSet())
    }

    @Test fun requestsDoNotPileUpDispatcherThreads() {
        launch()
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        engine { ServerHelper.getRequest("$url/ok", 0, 0) }
        waitFor { hits.size == 1 }
        // Counted after the first request, once the dispatchers exist.
        val before = dispatchers()
        engine { ServerHelper.getRequest("$url/ok?2", 0, 0); ServerHelper.getRequest("$url/ok?3", 0, 0) }
        waitFor { hits.size == 3 }
        assertEquals(before, dispatchers())
    }
}
