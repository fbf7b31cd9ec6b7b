/*
 * Shows a promotional games page in a WebView. The page is fetched from a server, with device
 * details in the query, and a cached copy in the cache's www folder is the fallback. onCreate
 * binds lambdas to the host QuaneVoActivity for the start count, the saved server date and
 * commands, reads display metrics, then launches loadPageFromCacheOrNetwork. That method builds
 * the URL with generateUrl and fetches through NetworkManager on the IO dispatcher. It refreshes
 * the cache and saved date when the page's updated_at is newer, then on the main thread either
 * loads the page or sends MORE_GAMES_NOT_SHOWN.
 */
package com.quanevo.bfg.placeholder.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.cc5.R
import java.io.File
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.jsoup.Jsoup
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class MoreGamesFragment : Fragment(R.layout.more_games_fragment) {
    companion object {
        private const val LOG_TAG : String = "MoreGamesFragment"
        /**
         * Command codes passed to the activity through moreGamesFragmentSendCommand.
         */
        const val MORE_GAMES_SHOWN       : Int =    0
        const val MORE_GAMES_NOT_SHOWN   : Int =    1
        const val MORE_GAMES_UPDATED     : Int =    2

        /**
         * Deletes a file or directory tree depth-first, children before their directory, and
         * returns false at the first entry that can't be removed, leaving the rest in place; a
         * null argument gives false.
         */
        private fun deleteDir(dir: File?): Boolean {
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    for (child in children) {
                        val success = deleteDir(File(dir, child))
                        if (!success) {
                            return false
                        }
                    }
                }
                return dir.delete()
            } else return dir?.delete() ?: false
        } // deleteDir

        /**
         * Empties the app cache directory, which includes the www folder holding the cached page;
         * exceptions are logged rather than thrown, and deleteDir's boolean result is not checked.
         */
        fun deleteCache(context: Context) {
            try {
                deleteDir(context.cacheDir)
            } catch (e: Exception) {
                Log.e("Cache", "Failed to delete cache", e)
            }
        } // deleteCache
    } // companion object

    private val dateTimeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private var activity : QuaneVoActivity? = null
    /**
     * These lambdas are bound to the host activity in onCreate and stay null until then, so the
     * ?.invoke calls on them do nothing before that.
     */
    private var getSavedStartCount               : (() -> Int)?            = null
    private var getSavedUpdatedServerDate        : (() -> String?)?        = null
    var moreGamesFragmentSendCommand             : ((Int) -> Unit)?        = null
    private var proceedToGameCallbackToActivity  : (() -> Unit)?           = null
    private var saveUpdatedServerDate            : ((String) -> Unit)?     = null

    lateinit var webViewPage              : WebView
    /**
     * Page text chosen by loadPageFromCacheOrNetwork, or null when neither network nor cache
     * supplied one.
     */
    var finalPage                         : String? = null
    /**
     * Filled in onCreate and read with !! by isTablet and loadPageFromCacheOrNetwork, so both
     * depend on onCreate having set it.
     */
    private var metrics                   : DisplayMetrics? = null

    /**
     * Declares the same callback names that the lambdas in onCreate call on QuaneVoActivity.
     */
    interface ActivityListener {
        fun onSaveUpdatedServerDate(date: String)
        fun onGetSavedUpdatedServerDate(): String?
        fun onGetSavedStartCount(): Int
        fun onMoreGamesFragmentCommand(command:Int)
    } // listener

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(LOG_TAG, "onCreate started")
        super.onCreate(savedInstanceState)

        // The cast throws if the host is not a QuaneVoActivity; each lambda below captures this
        // local reference.
        val activity = requireActivity() as QuaneVoActivity

        getSavedStartCount              =   { -> activity.onGetSavedStartCount() }
        getSavedUpdatedServerDate       =   { -> activity.onGetSavedUpdatedServerDate() }
        moreGamesFragmentSendCommand    =   { commandType: Int ->
                                            activity.onMoreGamesFragmentCommand(commandType)
                                            }
        proceedToGameCallbackToActivity =   { -> activity.runGameAfterMoreGamesIsShown()     }
        saveUpdatedServerDate           =   { s: String -> activity.onSaveUpdatedServerDate(s) }

        try {
            // metrics is set here, before the launch below, because the load reads it to build the
            // URL.
            requireActivity().getSystemService(WindowManager::class.java)
                                           .defaultDisplay.getMetrics(DisplayMetrics().also { metrics = it })

            // Runs in the fragment's lifecycle scope, so it is cancelled with the fragment; its
            // display step uses webViewPage, which is assigned in onViewCreated.
            lifecycleScope.launch {
                loadPageFromCacheOrNetwork()
            } // launch

        } catch (e: Exception) {
            Log.e(LOG_TAG,"Error in onCreate", e)
        }
        Log.d(LOG_TAG, "onCreate ended")
    } //onCreate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        webViewPage = view.findViewById(R.id.web_more)
        webViewPage.setBackgroundColor(Color.parseColor("#100F4D"))

        // Settings are applied here, before any content arrives from the coroutine started in
        // onCreate.
        configureWebView(webViewPage)
        addButtons(view)
    } // onViewCreated

    private fun addButtons(view : View) {
        val buttonToGame : ImageView? = view.findViewById(R.id.to_game)
        buttonToGame?.setOnClickListener { proceedToGame() }

        // Hidden by default; if made visible, a tap empties the app cache, cached page included,
        // and ends the process.
        val debugClearCacheBtn : Button? = view.findViewById(R.id.debugClearCache)
        debugClearCacheBtn?.visibility = View.GONE
        debugClearCacheBtn?.setOnClickListener {
            deleteCache(requireContext())
            exitProcess(0)
        }
    } // addButtons

    @SuppressLint("SetJavaScriptEnabled")
    private fun   configureWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled     = true
        webSettings.domStorageEnabled     = true
        webSettings.mixedContentMode      = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.allowFileAccess       = true
        webSettings.allowFileAccessFromFileURLs      = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowContentAccess    = true
        // LOAD_CACHE_ELSE_NETWORK lets the WebView serve its own cached copies of page resources,
        // even stale ones, before going to the network.
        webSettings.cacheMode             = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.isVerticalScrollBarEnabled = false
        // An empty client keeps link navigation inside this WebView instead of handing URLs to
        // another app.
        webView.webViewClient = object : WebViewClient() {}
    } // configureWebView

    /**
     * Packs device and install details into a JSON object appended as the json query parameter.
     * updated_at is sent only when a saved date exists and the cached moregames.html is still on
     * disk; otherwise an empty string is sent. The dp-named parameters receive raw pixel counts
     * from loadPageFromCacheOrNetwork.
     */
    private fun   generateUrl(cachedUpdated_at: String, dpWidth : Int, dpHeight:Int, nStartCount:Int): String {
        val jsonObject = mapOf("updated_at"      to  if(!cachedUpdated_at.isEmpty() && File(getLocalWwwDir()+"/moregames.html").exists())  cachedUpdated_at else "",
                               "app_id"          to  "com.quanevo.chr4full",
                               "screen_width"    to  dpWidth.toString(),
                               "screen_height"   to  dpHeight.toString(),
                               "payment_model"   to  if ("GOOGLE_FREEMIUM".contains("FREE2PLAY")) "free2play" else "freemium",
                               "platform"        to  "android",
                               "installed_games" to  getInstalledGames().joinToString(","),
                               "launch_count"    to  nStartCount.toString(),
                               "device"          to  if (isTablet()) "tablet" else "mobile"  )
        val json = JSONObject(jsonObject)
        // A moregames_url system property, when set, takes precedence over the URL string
        // resource.
        return "${System.getProperty("moregames_url") ?: resources.getString(R.string.moregames_url)}?json=${json}"
    } // generateUrl

    private fun   isTablet() : Boolean {
        // Width over height: 1024x768 gives 1.333, below the border, so tablet; 1920x1080 gives
        // 1.78, so mobile.
        val aspectRatio   : Float = (metrics!!.widthPixels.toFloat() / metrics!!.heightPixels.toFloat())
        val borderLine    : Float = 1.34f    // 4:3 (800x600) aspect ratio border should be 1.33. Adding ~1% of tolerance
        return aspectRatio < borderLine
    } // isTablet

    @SuppressLint("QueryPermissionsNeeded")
    private fun   getInstalledGames(): List<String> {
        // Only package names containing com.quanevo are kept, joined with commas in the URL.
        val apps = requireActivity().packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        return apps.filter { app -> app.packageName.contains("com.quanevo") }
            .map { app -> app.packageName }
    } //getInstalledGames

    /**
     * mkdirs runs on every call, so callers can write into the returned path without checking that
     * it exists.
     */
    private fun   getLocalWwwDir() : String { return File(this.requireActivity().cacheDir, "www").apply { mkdirs() }.toString()  }

    private fun  proceedToGame () {
        proceedToGameCallbackToActivity?.invoke()
    } //proceedToGame

    private suspend fun loadPageFromCacheOrNetwork() {
        Log.d(LOG_TAG, "loadPageFromCacheOrNetwork started")
        val    localFile       = "${getLocalWwwDir()}/moregames.html"
        val    savedUpdatedServerDate = getSavedUpdatedServerDate?.invoke()
        val    starts          = getSavedStartCount?.invoke() ?: 0
        var    tmpContent : String? = null // Temporary variable to hold fetched content

        // With no recorded starts, nothing is fetched or shown and the activity is told
        // MORE_GAMES_SHOWN at once.
        if (starts < 1 ) {
            moreGamesFragmentSendCommand?.invoke(MORE_GAMES_SHOWN)
            Log.d(LOG_TAG, "loadPageFromCacheOrNetwork on first start")
            return
        }
        val cacheFile = File(localFile)
        val cachedUpdated_at : String = savedUpdatedServerDate ?: ""
        // The saved date goes in as updated_at, with an empty string when none has been stored.
        val url = generateUrl(cachedUpdated_at, metrics!!.widthPixels, metrics!!.heightPixels, starts)

        try {
            Log.d(LOG_TAG, "loadPageFromCacheOrNetwork getPageContentFromNetwork")
            tmpContent   =   getPageContentFromNetwork(url)
        } catch (e: Exception) {
            // If fetching from the network fails, try to read from the cache
            Log.e(LOG_TAG, "Error fetching page from network: ${e.message}")
            // Any network failure leaves tmpContent null, which routes the code to the cache
            // branch below.
            tmpContent = null
        }
        // At this point, Try to load from cache if SERVER request failed
        if (tmpContent != null) {   // content fetched, comparing dates
            // Takes the content attribute of the first meta named updated_at, which must match the
            // yyyy-MM-dd HH:mm:ss pattern of dateTimeFormat.
            val serverDate       = Jsoup.parse(tmpContent).select("meta[name='updated_at']").first()?.attr("content")
            // The cache file is rewritten when either date is missing or the saved date is
            // strictly earlier; with equal dates the file is left untouched, yet the fetched text
            // is still what gets shown.
            if (   (serverDate       == null)   // no date in file
                || (savedUpdatedServerDate == null)   // no date saved
                || (LocalDateTime.parse(savedUpdatedServerDate, dateTimeFormat).isBefore(LocalDateTime.parse(serverDate, dateTimeFormat)))) { // need to load new
                cacheFile.writeText(tmpContent!!, Charsets.UTF_8)
                // The saved date changes only when the fetched page carried one, so a page without
                // the meta never clears an earlier date.
                serverDate?.let { saveUpdatedServerDate?.invoke(serverDate); }  // save date from fetched file if present
            }
        }
        else {  // tmpContent == null -- pass file from cache
            // The cached copy is used as-is, with no date check, whenever the network gave
            // nothing.
            if (cacheFile.exists()) {
                tmpContent = try {
                                 cacheFile.readText(Charsets.UTF_8)
                             } catch (e: FileNotFoundException) {
                                 Log.e(LOG_TAG, "Cached file not found, although file exists check passed: ${e.message}")
                                 null
                             }
            } else {
                Log.e(LOG_TAG, "No response and no cache available.")
                tmpContent = null
            }
        }
        // finalPage keeps the chosen text so it stays readable after this coroutine ends.
        finalPage = tmpContent
        withContext(Dispatchers.Main) {
            // Show the resulting page, or report that there is nothing to show
            val page = finalPage
            if (page != null) {
                // The base URL points at the www cache folder, so relative references in the page
                // resolve against files there.
                webViewPage.loadDataWithBaseURL("file://${getLocalWwwDir()}/", page, "text/html", "UTF-8", null)
            } else {
                // Neither network nor cache produced a page, so the activity is left to decide
                // what to do next.
                moreGamesFragmentSendCommand?.invoke(MORE_GAMES_NOT_SHOWN)
            }
        }
        Log.d(LOG_TAG, "loadPageFromCacheOrNetwork ended")
    } //loadPageFromCacheOrNetwork

    private suspend  fun   getPageContentFromNetwork(url: String): String? {
        Log.d(LOG_TAG, "getPageContentFromNetwork")
        return NetworkManager().getRequest(url)
    } // getPageContentFromNetwork

    /**
     * Runs a blocking GET on the IO dispatcher and returns the body only for HTTP 200; any other
     * status gives null. Connection errors propagate to loadPageFromCacheOrNetwork, which catches
     * them, and disconnect in finally releases the connection on every path.
     */
    inner class NetworkManager() {
        suspend fun getRequest(url: String): String? {
            Log.d(LOG_TAG, "NetworkManager getRequest started")
            val result = withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        connection.inputStream.bufferedReader().use { it.readText() }
                    } else {
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            }
            Log.d(LOG_TAG, "NetworkManager getRequest ended")
            return result
        }
    } // NetworkManager
}
