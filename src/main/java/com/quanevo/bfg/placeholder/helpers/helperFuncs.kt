/*
 * Static helpers that Java can call through @JvmStatic, covering file existence, app identity,
 * usable screen size, OS code name lookup, toasts and store links. App.app supplies the
 * application context for getAppPkg and the toasts. openInMarket builds a short store-app link
 * with getGPLinkByPkg or getAmazonLinkByPkg, picked by StorePlatform.googlePlay. If no activity
 * handles that link, it retries with the web link of the same store.
 */
package com.quanevo.bfg.placeholder.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.StorePlatform

import java.io.File

class helperFuncs {

    companion object staticFields {

        @JvmStatic
        fun checkIfFileExist(fullFilePath: String) : Boolean {
            // Returns false for a directory or a missing path, and true only for an existing entry
            // that is not a directory.
            return with(File(fullFilePath)) { !isDirectory && exists() }
        }

        @JvmStatic
        fun getAppPkg() : String {
            return App.app.packageName
        }

        @JvmStatic
        fun getApplicationName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes

            // labelRes is 0 when the label was given as a literal string rather than a resource,
            // so nonLocalizedLabel is used. Otherwise the resource is resolved for the current
            // locale.
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
        }

        @JvmStatic
        fun getScreenResolution(context: Context): Size {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On API 30 and later, the size is the window bounds minus the navigation-bar and
            // display-cutout insets. The insets are read ignoring visibility, so a hidden bar
            // still counts. Example: bounds of 1080x2400 with a 63 px bottom bar and no other
            // insets give 1080x2337.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = wm.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val b = windowMetrics.bounds

                val w: Int = b.width() - insetsWidth
                val h: Int = b.height() - insetsHeight
                android.util.Size(w, h)
            } else {
                // Before API 30 no insets are subtracted, and the default display's metrics are
                // returned as reported.
                val metrics = DisplayMetrics()
                val d = wm.defaultDisplay
                d.getMetrics(metrics)
                val w = metrics.widthPixels
                val h = metrics.heightPixels
                android.util.Size(w, h)
            }
        }

        @JvmStatic
        fun getVersionOS() : String {
            var fields = android.os.Build.VERSION_CODES::class.java.fields
            var codeName = "UNKNOWN"
            // Checks every public field of VERSION_CODES and keeps the name of the last one whose
            // value equals SDK_INT. A field that cannot be read as an int throws, is logged and is
            // skipped. If nothing matches, the name stays UNKNOWN.
            for (field in fields) {
                var fieldValue : Int
                try {
                    fieldValue = field.getInt(android.os.Build.VERSION_CODES::class.java)
                    if (fieldValue == android.os.Build.VERSION.SDK_INT)
                        codeName = field.name
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Example: with SDK_INT 33 the matching constant is TIRAMISU, which gives [Android.
            // Version: TIRAMISU].
            return String.format("[Android. Version: %s]", codeName)
        }

        @JvmStatic
        fun openIntentForUrl(url: String) : Intent {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            
            // NO_HISTORY keeps the viewer out of the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate document task each time. The intent is only
            // built here, and the caller must start it.
            val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT            
            intent.addFlags(flags)
            return intent
        }

        @JvmStatic
        fun showLongToast(str: String) {
            // Uses the application context, so no activity is needed, but it must still be called
            // on a thread with a Looper, normally the main thread.
            Toast.makeText(App.app, str, Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun showQuickToast(str: String) {
            Toast.makeText(App.app, str, Toast.LENGTH_SHORT).show()
        }

        /**
         * A true shortLink gives the app scheme, which only an installed store app handles. A
         * false one gives the web page, which a browser can open.
         */
        fun getGPLinkByPkg(pkgId: String, shortLink: Boolean): String {
            return if (shortLink) "market://details?id=$pkgId" else "https://play.google.com/store/apps/details?id=$pkgId"
        }

        fun getAmazonLinkByPkg(pkgId: String, shortLink: Boolean): String {
            return if (shortLink) "amzn://apps/android?p=$pkgId"
                    else "https://www.amazon.com/gp/mas/dl/android?p=$pkgId"
        }

        @JvmStatic
        fun openInMarket(activity: Activity, pkgId: String) {
            val googlePlay = StorePlatform.googlePlay
            var targetLink: String = if (googlePlay) getGPLinkByPkg(pkgId, true)
                            else getAmazonLinkByPkg(pkgId, true)

            // Fall back to the web link when no store app handles the short link
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)))
            } catch (e: ActivityNotFoundException) {
                // The second start is not inside the try, so if nothing handles the web link
                // either, ActivityNotFoundException reaches the caller.
                targetLink = if (googlePlay) getGPLinkByPkg(pkgId, false)
                        else getAmazonLinkByPkg(pkgId, false)

                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)))
            }
        }
    }

}
