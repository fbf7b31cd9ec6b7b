/*
 * Sends GET requests for native code through one shared Volley queue and reports each outcome to
 * native callbacks given as Long handles: the response body on success, the error message on
 * failure.
 */
package com.quanevo.bfg.placeholder.server

import android.app.Activity
import android.net.Uri
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative
import kotlin.jvm.JvmStatic

class ServerHelper(activity: Activity) {

    companion object Static {

        private fun constructUrl(serverUrl: String, funcName: String, params: Map<String, String>) : String
        {
            val uri = Uri.parse(serverUrl).buildUpon()
            uri.appendPath(funcName)

            params.forEach { (key, value) ->
                uri.appendQueryParameter(key, value)
            }
            return uri.build().toString()
        }

        /**
         * Every request shares this policy: an initial timeout of 0 ms, plus Volley's default
         * retry count and backoff multiplier.
         */
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // One request queue, with its dispatcher threads, serves all requests.
        private val m_queue by lazy { Volley.newRequestQueue(App.app) }

        @JvmStatic
        fun getRequest(url: String, onSuccess: Long, onError: Long)
        {
            val stringRequest = StringRequest(
                Request.Method.GET,
                url,
                { response ->
                    if (onSuccess != 0L)
                        // A zero handle means no callback was given, so the response is dropped.
                        CallNative.ServerHelper.onRequestComplete(onSuccess, response)
                },
                { error ->
                    if (onError != 0L)
                        // localizedMessage may be null, so an empty string is passed to native
                        // code instead.
                        CallNative.ServerHelper.onRequestError(onError, error.localizedMessage ?: "")
                })

            stringRequest.retryPolicy = m_retryPolicy
            m_queue.add(stringRequest)
        }
    }
}
