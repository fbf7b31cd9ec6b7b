/*
 * Picks an asset source from the provider type once, at construction, and drives it through the
 * activity lifecycle. For Play Asset Delivery it wraps the caller's callbacks, so progress and
 * completion are also recorded in its own fields. For the GOOGLE type it hands the callbacks
 * straight to the OBB downloader client. startProcess starts the chosen source, checkAssets polls
 * Play Asset Delivery for completion, and the OBB helpers build the main file name and its path
 * for each type.
 */
package com.quanevo.bfg.placeholder.resources

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.helpers.ActivityObserver
import com.quanevo.bfg.placeholder.resources.googlePlayObb.GooglePlayObbDownloaderClient
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryService

class GameAssetsManager(activity: Activity, callbacks: GameAssetManagerCallbacks) : ActivityObserver {
    private val LOG_TAG = javaClass.simpleName
    override var activityObserverPriority: ActivityObserver.Priority = ActivityObserver.Priority.STANDARD
    /**
     * The type is read once, so a later change in GameAssetsProvider's type does not switch the
     * source of an existing instance.
     */
    private var providerType: GameAssetsProvider.Types = GameAssetsProvider.getType()

    /* AssetDelivery*/
    internal var assetsObtained: Boolean = false
    internal var assetDownloadProgress: Double = 0.0
    private var mPlayAssetDeliveryService: PlayAssetDeliveryService? = null

    /* Obb */
    private var mObbDownloader: GooglePlayObbDownloaderClient? = null

    /**
     * At most one source is built; for any other type both stay null, and the calls below that use
     * them do nothing.
     */
    init {
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService =
                    PlayAssetDeliveryService(
                        activity,
                        object : GameAssetManagerCallbacks {
                            override fun downloadStarted() {
                                callbacks.downloadStarted()
                            }

                            override fun downloadStateUpdate(percentage: Double) {
                                callbacks.downloadStateUpdate(percentage)
                                // The value is stored after passing it on, so a callback that
                                // reads assetDownloadProgress still sees the previous value.
                                assetDownloadProgress = percentage
                            }

                            override fun allAssetsDownloadComplete() {
                                // The flag is set before passing the event on, so a callback that
                                // reads assetsObtained already sees true.
                                assetsObtained = true
                                callbacks.allAssetsDownloadComplete()
                            }

                            override fun oneAssetDownloadComplete() {
                                callbacks.oneAssetDownloadComplete()
                            }

                            override fun downloadCanceled() {
                                callbacks.downloadCanceled()
                            }

                            override fun downloadFailed() {
                                callbacks.downloadFailed()
                            }

                            override fun downloadSkipped() {
                                callbacks.downloadSkipped()
                            }

                            // The service's readiness event is not passed on to the caller.
                            override fun gameResourcesReady() {}
                        },
                    )
            }

            GameAssetsProvider.Types.GOOGLE -> {
                // This client gets the caller's callbacks directly, so assetsObtained and
                // assetDownloadProgress keep their defaults.
                mObbDownloader = GooglePlayObbDownloaderClient(activity, callbacks)
            }

            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Start, resume and stop reach only the OBB downloader. The Play Asset Delivery service gets
     * only the destroy.
     */
    override fun onActivityStart() {
        mObbDownloader?.onStart()
    }

    override fun onActivityResume() {
        mObbDownloader?.onResume()
    }

    override fun onActivityStop() {
        mObbDownloader?.onStop()
    }

    /**
     * Only a Play Asset Delivery source that reports completion returns true; every other type
     * returns false. With showUI set, the UI is enabled before the check.
     */
    fun checkAssets(showUI: Boolean): Boolean {
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                if (showUI) mPlayAssetDeliveryService?.onUIEnable()
                return mPlayAssetDeliveryService?.isCompleted() == true
            }

            else -> {
                return false
            }
        }
    }

    fun onUIEnable() {
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.onUIEnable()
            }

            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Source work starts here rather than in onActivityCreate, which is empty, so the owner must
     * call this itself.
     */
    fun startProcess() {
        Log.v(LOG_TAG, "GameAssetsProvider type: ${GameAssetsProvider.getTypeString()}")
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                mPlayAssetDeliveryService?.checkAssets()
            }
            GameAssetsProvider.Types.GOOGLE -> {
                mObbDownloader?.onCreate()
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun onActivityCreate() {
    }

    override fun onActivityDestroy() {
        mPlayAssetDeliveryService?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }

    override fun onActivityNewIntent(intent: Intent) {
    }

    /**
     * This is not an observer hook; the owner has to pass permission results in so the OBB client
     * receives them.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mObbDownloader?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityPause() {
    }

    override fun onActivityBackPressed() {
    }

    override fun onAddInObserversList() {
    }

    /* Obb */

    fun getMainObbFileName(): String {
        var filename = ""
        try {
            var ext = ".obb"
            if (GameAssetsProvider.isInternalApk()) {
                ext = ".jet"
            }
            // Example: package a.b gives main.25.a.b.obb, or main_25_a_b.jet for an internal APK,
            // because dots are replaced before the extension is added.
            filename = "main.25.${App.app.packageName}"
            if (GameAssetsProvider.isInternalApk()) {
                filename = filename.replace('.', '_')
            }
            filename += ext
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return filename
    }

    fun getExternalResourcesPathMainObb(): String =
        when (providerType) {
            GameAssetsProvider.Types.GOOGLE_PLAY_ASSET_DELIVERY -> {
                // A null service yields an empty string.
                mPlayAssetDeliveryService?.getAssetsPathList().orEmpty()
            }

            // For package a.b this gives <external storage>/Android/obb/a.b/main.25.a.b.obb;
            // EXTERNAL shares this path even though no downloader is built for it.
            GameAssetsProvider.Types.GOOGLE, GameAssetsProvider.Types.EXTERNAL -> {
                // Builds <external storage>/Android/obb/<package>/<main file name>.
                StringBuilder()
                    .append(Environment.getExternalStorageDirectory().toString())
                    .append("/Android/obb/")
                    .append(App.app.packageName)
                    .append("/")
                    .append(getMainObbFileName())
                    .toString()
            }

            GameAssetsProvider.Types.INTERNAL_APK -> {
                // Only the bare file name is returned, with no directory.
                getMainObbFileName()
            }

            else -> {
                ""
            }
        }
}
