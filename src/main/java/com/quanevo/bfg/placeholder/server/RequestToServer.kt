package com.quanevo.bfg.placeholder.server

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

class RequestToServer(private val urlString: String) {
    fun start(): String
    {
        try {

            //  Making request
            val url = URL(urlString)
            val urlConnection = url.openConnection() as HttpURLConnection
            //

            //  Handling request code
            val requestCode = try { urlConnection.responseCode } finally { urlConnection.disconnect() }
            var log_str = if (requestCode == HttpURLConnection.HTTP_OK) "request is ok" else "request is failed"
            Log.v("RequestToServer", log_str)
            if (requestCode == HttpURLConnection.HTTP_OK) return "good"
            //

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // "good" only for an OK response; a response not OK or an exception gives "failed".
        return "failed"
    }
}
