/*
 * Sends payment creation and status requests to YooKassa and parses each answer into a
 * PaymentInfo. postPayment and getPaymentStatus both go through send. send joins serverUrl and a
 * path, adds the caller's headers and Basic authentication from shopId and secretKey, and passes
 * the parsed payment or null to the callback. serverUrl is read when a request is built, and the
 * credentials when Volley asks for its headers.
 */
package com.quanevo.bfg.placeholder.billing.yookassa

import android.util.Base64
import android.util.Log

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.billing.yookassa.data.RequestInfo

import java.util.UUID

import org.json.JSONObject

/**
 * The YooKassa payments REST API: creates a payment from a checkout payment token and reads a
 * payment's status. Each callback gets the payment, or null when the request or its answer
 * failed; callbacks run on the main thread.
 */
class YooKassaRestApiService {
    companion object {
        private const val LOG_TAG = "YooKassaRestApiService"

        /** The API's base URL, ending with '/'; the system property "yookassa.api.url" sets it. */
        @JvmStatic
        var serverUrl: String = System.getProperty("yookassa.api.url", "https://api.yookassa.ru/v3/")

        /** The shop's credentials for HTTP Basic authentication; none is sent while either is empty. */
        @JvmStatic
        var shopId: String = System.getProperty("yookassa.shopId", "")
        @JvmStatic
        var secretKey: String = System.getProperty("yookassa.secretKey", "")
    }

    fun postPayment(requestInfo: RequestInfo, onResult: (PaymentInfo?) -> Unit) {
        // Each call gets a new random Idempotence-Key, so the server takes every call as a
        // distinct request.
        send(Request.Method.POST, "payments", requestInfo.toJson(), mapOf("Idempotence-Key" to UUID.randomUUID().toString()), onResult)
    }

    fun getPaymentStatus(paymentId: String, onResult: (PaymentInfo?) -> Unit) {
        send(Request.Method.GET, "payments/$paymentId", null, emptyMap(), onResult)
    }

    private fun send(method: Int, path: String, body: JSONObject?, headers: Map<String, String>, onResult: (PaymentInfo?) -> Unit) {
        // Each request has its own queue, which both listeners stop once an answer or error
        // arrives.
        val queue = Volley.newRequestQueue(App.app)
        val request = object : JsonObjectRequest(method, serverUrl + path, body,
            { response ->
                queue.stop()
                val payment = try { PaymentInfo.fromJson(response) }
                catch (e: Exception) {
                    Log.e(LOG_TAG, "$path: unexpected answer $response")
                    null
                }
                onResult(payment)
            },
            { error ->
                queue.stop()
                // statusCode is null when no HTTP answer came, as on a timeout or with no network.
                Log.e(LOG_TAG, "$path: ${error.networkResponse?.statusCode} ${error.localizedMessage}")
                onResult(null)
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val all = HashMap(headers)
                if (shopId.isNotEmpty() && secretKey.isNotEmpty())
                    // NO_WRAP keeps the Base64 text on one line, as a header value needs.
                    all["Authorization"] = "Basic " + Base64.encodeToString("$shopId:$secretKey".toByteArray(), Base64.NO_WRAP)
                return all
            }
        }
        // No cache, so a status request reads the current state rather than an earlier answer.
        request.setShouldCache(false)
        queue.add(request)
    }
}
