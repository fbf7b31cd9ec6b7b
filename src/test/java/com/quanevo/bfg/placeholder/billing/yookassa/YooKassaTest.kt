/*
 * Runs a ruble purchase end to end through YooKassa checkout against a local HTTP server that
 * answers the payment REST calls and records every request. The server answers a POST with a
 * pending payment. It answers GET polls with pending first, then succeeded. A purchase starts from
 * the engine side, the checkout activity runs, and its result is returned to the game activity.
 * The test then waits for the engine message that reports the outcome.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.content.Intent
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.billing.BillingHost
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.CheckoutStandInActivity

class YooKassaTest : BillingHost() {
    /**
     * Port 0 lets the system pick a free port. The real port is read back when the server URL is
     * set.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Kept so that stopServer can restore the shared URL for the tests that follow.
     */
    private val defaultUrl = YooKassaRestApiService.serverUrl

    /**
     * Stops the server at once and restores the URL, including when the test fails.
     */
    @After
    fun stopServer() { server.stop(0); YooKassaRestApiService.serverUrl = defaultUrl }

    // The checkout screen runs and its result goes back, as Android does
    private fun answerCheckout() {
        // Returns without doing anything when no activity was started, so the method is harmless
        // before checkout is launched.
        val started = shadowOf(activity).nextStartedActivityForResult ?: return
        if (started.intent.component?.className != CheckoutStandInActivity::class.java.name) return
        // Creating the checkout activity from a copy of the launch intent lets it set its result.
        // That result is then delivered to the activity that asked for it.
        val screen = shadowOf(Robolectric.buildActivity(CheckoutStandInActivity::class.java, Intent(started.intent)).create().get())
        shadowOf(activity).receiveResult(started.intent, screen.resultCode, screen.resultIntent)
    }

    private fun buy(result: String) {
        // The price uses a no-break space as the thousands separator and a ruble sign. The
        // expected POST body shows it parsed to 1490.
        engine { CallJava.startPurchaseItem("rub", """{"ProductName":"R","ProductDesc":"d","Price":"1\u00A0490 ₽","CurrencySymbol":"₽"}""") }
        waitFor(result) { answerCheckout() }
    }

    @Test
    fun rubleItemIsTokenizedPaidAndPolledToSuccess() {
        // Skipped unless the build targets Google Play with YooKassa billing enabled.
        Assume.assumeTrue(StorePlatform.googlePlay && BuildConfig.YOOKASSA_BILLING)
        val requests = ArrayList<String>()
        var polls = 0
        server.createContext("/v3/") { ex ->
            requests += "${ex.requestMethod} ${ex.requestURI.path} ${ex.requestBody.readBytes().decodeToString()}"
            // A POST creates the payment as pending with a card confirmation URL. Each GET
            // increments polls, so the first poll sees pending and the second sees succeeded.
            val answer = if (ex.requestMethod == "POST")
                """{"id":"p1","status":"pending","payment_method":{"type":"bank_card"},"confirmation":{"confirmation_url":"http://127.0.0.1/3ds"}}"""
            else """{"id":"p1","status":"${if (++polls < 2) "pending" else "succeeded"}"}"""
            // A length of 0 sends the body chunked, so the answer can be any size.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        YooKassaRestApiService.serverUrl = "http://127.0.0.1:${server.address.port}/v3/"
        // With paidForTest set, the checkout screen reports a paid result. It is cleared later for
        // the unpaid case.
        Checkout.paidForTest = true
        start()
        buy("Message.send(6000, 10, rub)")
        // The first request creates the payment: amount 1490 RUB, a token from checkout, and
        // capture true.
        assertTrue(requests[0], Regex("""POST /v3/payments \{"amount":\{"value":"1490","currency":"RUB"},"payment_token":"standin-.+","capture":true}""").matches(requests[0]))
        // Exactly two polls follow. The first sees pending and the second sees succeeded, and no
        // further request is made.
        assertEquals(listOf("GET /v3/payments/p1 ", "GET /v3/payments/p1 "), requests.drop(1))
        Checkout.paidForTest = false
        // With checkout unpaid, the engine receives 11 instead of 10 and no REST request is made,
        // so the request count stays at 3.
        buy("Message.send(6000, 11, rub)")
        assertEquals(listOf("Message.send(6000, 10, rub)", "Message.send(6000, 11, rub)"), messages())
        assertEquals(3, requests.size)
    }
}
