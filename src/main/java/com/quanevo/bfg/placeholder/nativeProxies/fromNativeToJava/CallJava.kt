/*
 * Lets outside code reach app services through static methods that @Keep and @JvmStatic keep
 * callable by their fixed names, and forwards each call to a listener interface held in a field of
 * this object. Most forwarding methods wrap the call in runBlocking(Dispatchers.Main): the
 * listener runs on the main thread while the calling thread waits for it to finish. The rest
 * answer on the caller's thread, either from a listener or by reading device, storage and network
 * state directly. The listener fields must be assigned before their methods are called. The
 * documents path and the external resources path are cached in fields after they are first found.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.os.Build
import android.os.Environment
import androidx.annotation.Keep
import com.android.billingclient.api.BillingClient
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.StorageUtils
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.ads.Ads
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import java.io.File
import java.util.Locale
import java.util.StringTokenizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A single shared instance, so the listener fields and cached paths below are global state seen by
 * every caller.
 */
@Keep
object CallJava {
	/*====================================================================*/
	// region interfaces
	/*====================================================================*/
	interface GameUnlockStateListener {
		@Keep fun getGameUnlockState(): Int
		@Keep fun unlockGame(srSKU: String)
		@Keep fun deUnlockGame()
		@Keep fun saveUnlockState( nUnlockState: Int)
	}

	interface BillingServiceListener {
		/**
		 * Gets the product id and the JSON text from startPurchaseItem without any change.
		 */
		@Keep fun purchaseInGameStoreItem(srSKU: String, srProductInfoJson: String)
		@Keep fun acknowledge(token: String)
		@Keep fun consume(token: String)
		/**
		 * The ids come from splitting a semicolon-separated list, and productType from this object
		 * is always BillingClient.ProductType.INAPP.
		 */
		@Keep fun requestDetails(ids: Array<String>, productType: String)
	}

	interface VideoAdsManagerListener {
		/**
		 * The placement defaults to null, which is what the no-argument showVideoAds overload
		 * passes.
		 */
		@Keep fun showVideoAds(placement: String? = null)
		@Keep fun loadInterstitialAds()
		@Keep fun showInterstitialAds(placement: String? = null)
	}

	interface SleepTimerListener {
		@Keep fun enableSleepTimer()
		@Keep fun disableSleepTimer()
	}

	interface GooglePlayAssetManagerListener {
		/**
		 * May return null; getAssetManager below passes that null on unchanged.
		 */
		@Keep fun getAssetManager(): AssetManager?
		@Keep fun checkAssets()
		@Keep fun showAssetDownLoadUI()
		@Keep fun closeAssetDownLoadUI()
		/**
		 * A null result is turned into an empty string by the static wrapper of the same name.
		 */
		@Keep fun getExternalResourcesPathMainObb(): String?
	}

	interface ActivityListener {
		@Keep fun sendMail( name: String)
		@Keep fun showPage( name: String)
		@Keep fun showMoreGames( name: String?)
		@Keep fun showDominiAppPage( name: String?)
		@Keep fun exitGame()
		@Keep fun showTextInput(text: String)
		@Keep fun hideTextInput()
		@Keep fun showVirtualKeyboard( bShow: Boolean)
		@Keep fun setImageToGallery( filePath: String?,  pImageData: ByteArray?, nImageDataSize: Int)
	}

	interface AdsListener {
		/**
		 * Receives the enum value that Ads.fromInt builds from the integer the caller passes in.
		 */
		@Keep fun acceptAdsOffer(adsType: Ads.AdsType): String

	}

	interface RateAppListener {
		@Keep fun rateDialog()
		@Keep fun isAppRated(): Boolean
	}

	// endregion interfaces
	/*====================================================================*/

	/*====================================================================*/
	// region listeners
	/*====================================================================*/
	internal var gameUnlockStateListener:GameUnlockStateListener? = null
	/**
	 * Each listener field starts null and is assigned outside this object. Every forwarding method
	 * dereferences its field with !!, so a call made before assignment throws
	 * NullPointerException.
	 */
	internal var billingServiceListener:BillingServiceListener? = null
	internal var videoAdsManagerListener:VideoAdsManagerListener? = null
	internal var sleepTimerListener:SleepTimerListener? = null
	internal var googlePlayAssetManagerListener:GooglePlayAssetManagerListener? = null
	internal var activityListener:ActivityListener? = null
	internal var adsListener:AdsListener? = null
	internal var rateAppListener: RateAppListener? = null

	/**
	 * An empty string means the path has not been computed yet, and getDocumentsPath fills it on
	 * first use.
	 */
	internal var m_srDocumentsPath = ""
	/**
	 * Stays empty when no storage holds the pack file, so getExternalResourcesPath scans the
	 * storages again on every call until one matches.
	 */
	internal var m_srExternalResourcesPath = ""

	// endregion listeners
	/*====================================================================*/

	@JvmStatic @Keep fun getGameUnlockState(): Int { return gameUnlockStateListener!!.getGameUnlockState() }

	/**
	 * runBlocking returns only after the listener has finished on the main thread, so the caller
	 * sees the unlock's effects as soon as this returns.
	 */
	@JvmStatic @Keep fun unlockGame(srSKU: String) { runBlocking(Dispatchers.Main) { gameUnlockStateListener!!.unlockGame(srSKU) }  }

	@JvmStatic @Keep fun startPurchaseItem( srProductId: String,  srProductInfoJson: String) { runBlocking(Dispatchers.Main) { billingServiceListener!!.purchaseInGameStoreItem(srProductId, srProductInfoJson) }  }
	@JvmStatic @Keep fun acknowledgePurchaseItem( srSKU: String) { runBlocking(Dispatchers.Main) { billingServiceListener!!.acknowledge(srSKU)} }
	@JvmStatic @Keep fun consumePurchaseItem( srSKU: String) { runBlocking(Dispatchers.Main) { billingServiceListener!!.consume(srSKU) } }
	@JvmStatic @Keep fun requestPurchaseItemInfo( srSKUList: String) {
		// StringTokenizer skips empty tokens, so "a;;b;" yields ["a","b"], and an empty input
		// gives an empty array that is still forwarded.
		val uTokenizer = StringTokenizer(srSKUList, ";")
		val mSkuList = java.util.ArrayList<String>(uTokenizer.countTokens())
		while (uTokenizer.hasMoreTokens())
			mSkuList.add(uTokenizer.nextToken())
		val array_str = mSkuList.toTypedArray()
		// The product type is fixed to in-app products, so every id in the list is queried as
		// INAPP.
		runBlocking(Dispatchers.Main) { billingServiceListener!!.requestDetails(array_str, BillingClient.ProductType.INAPP) }
	}

	/**
	 * The no-argument overloads rely on the listener's default null placement; the one-argument
	 * overloads pass the name through.
	 */
	@JvmStatic @Keep fun showVideoAds() { runBlocking(Dispatchers.Main) { videoAdsManagerListener!!.showVideoAds() } }
	@JvmStatic @Keep fun showVideoAds( placement: String) { runBlocking(Dispatchers.Main) { videoAdsManagerListener!!.showVideoAds(placement) } }
	@JvmStatic @Keep fun showInterstitialAds() { runBlocking(Dispatchers.Main) { videoAdsManagerListener!!.showInterstitialAds() } }
	@JvmStatic @Keep fun showInterstitialAds(placementName: String) { runBlocking(Dispatchers.Main) { videoAdsManagerListener!!.showInterstitialAds(placementName) } }
	@JvmStatic @Keep fun loadInterstitialAds() { runBlocking(Dispatchers.Main) { videoAdsManagerListener!!.loadInterstitialAds() } }

	/**
	 * Unlike most forwarders, the sleep timer calls run on the caller's thread without switching
	 * to the main thread.
	 */
	@JvmStatic @Keep fun enableSleepTimer() { sleepTimerListener!!.enableSleepTimer() }
	@JvmStatic @Keep fun disableSleepTimer() { sleepTimerListener!!.disableSleepTimer() }

	/**
	 * The asset manager is fetched, and checkAssets runs, on the caller's thread.
	 */
	@JvmStatic @Keep fun getAssetManager(): AssetManager? = googlePlayAssetManagerListener!!.getAssetManager()
	@JvmStatic @Keep fun checkAssets() { googlePlayAssetManagerListener!!.checkAssets() }
	@JvmStatic @Keep fun showAssetDownLoadUI() { runBlocking(Dispatchers.Main) { googlePlayAssetManagerListener!!.showAssetDownLoadUI() } }
	/**
	 * Maps a null path to an empty string, so callers always get a non-null value.
	 */
	@JvmStatic @Keep fun getExternalResourcesPathMainObb(): String { return googlePlayAssetManagerListener!!.getExternalResourcesPathMainObb() ?: "" }

	@JvmStatic @Keep fun isGoogleStore(): Boolean = StorePlatform.googlePlay
	@JvmStatic @Keep fun getPackageName(): String { return App.app.packageName }
	@JvmStatic @Keep fun sendMail( name: String) { runBlocking(Dispatchers.Main) { activityListener!!.sendMail(name) } }
	@JvmStatic @Keep fun showPage( name: String) { runBlocking(Dispatchers.Main) { activityListener!!.showPage(name) } }
	@JvmStatic @Keep fun showMoreGames( name: String?) { runBlocking(Dispatchers.Main) { activityListener!!.showMoreGames(name) } }
	@JvmStatic @Keep fun showDominiAppPage( name: String?) { runBlocking(Dispatchers.Main) { activityListener!!.showDominiAppPage(name) } }
	@JvmStatic @Keep fun exitGame() { runBlocking( Dispatchers.Main) { activityListener!!.exitGame() } }

	/**
	 * Caches the absolute path of the app's private files directory after the first call.
	 */
	@JvmStatic @Keep fun getDocumentsPath(): String {
		if(m_srDocumentsPath.isNotEmpty()) return m_srDocumentsPath
		m_srDocumentsPath = App.app.filesDir.absolutePath; return m_srDocumentsPath
	}

	/**
	 * Walks every application returned by getInstalledApplications and returns the sourceDir of
	 * the first one whose package name matches this app's, ignoring case; returns null when none
	 * matches.
	 */
	@JvmStatic @Keep fun getApkPath(): String? {
		val ctx: Context = App.app
		val pm: PackageManager = ctx.packageManager
		val packages: List<ApplicationInfo> = pm.getInstalledApplications(0)
		for (packageInfo in packages) {
			if (packageInfo.packageName.equals(ctx.packageName, ignoreCase = true)) {
				return packageInfo.sourceDir
			}
		}
		return null
	}

	/**
	 * Returns only the language code of the default locale, for example "en" for English (US).
	 */
	@JvmStatic @Keep fun getSystemLanguage(): String { return Locale.getDefault().language }

	/**
	 * Builds JSON-shaped text by concatenation, one key per line because each raw string ends in a
	 * newline; the last piece closes the brace. A missing system property is inserted as the text
	 * null.
	 */
	@JvmStatic @Keep fun getSystemInfo(): String {
		var srSystemInfo = ""
		srSystemInfo += """{ 
"vendor": "${System.getProperty("java.vendor")}",
"""
		srSystemInfo += """"vendor_url": "${System.getProperty("java.vendor.url")}",
"""
		srSystemInfo += """"name": "${System.getProperty("os.name")}",
"""
		srSystemInfo += """"architecture": "${System.getProperty("os.arch")}",
"""
		srSystemInfo += """"kernel_version": "${System.getProperty("os.version")} (${Build.VERSION.INCREMENTAL})",
"""
		srSystemInfo += """"codename": "${Build.VERSION.CODENAME} ${Build.VERSION.RELEASE}",
"""
		srSystemInfo += """"api_level": "${Build.VERSION.SDK_INT}",
"""
		srSystemInfo += """"manufacturer": "${Build.MANUFACTURER}", 
"""
		srSystemInfo += """"device": "${Build.DEVICE}",
"""
		srSystemInfo += """"model_product": "${Build.MODEL} (${Build.PRODUCT})"}"""
		return srSystemInfo
	}

	@JvmStatic @Keep fun isAppRated(): Boolean { return rateAppListener!!.isAppRated() }
	@JvmStatic @Keep fun rateDialog() { runBlocking(Dispatchers.Main) { rateAppListener!!.rateDialog() } }
	@JvmStatic @Keep fun resetPurchase() { runBlocking(Dispatchers.Main) { gameUnlockStateListener!!.deUnlockGame() } }

    /**
     * Checks Wi-Fi first, then mobile, then the active network, and returns true at the first one
     * reported connected; it is false only if all three are absent or disconnected.
     */
    @JvmStatic @Keep fun hasConnection(): Boolean {
		val connectivityManager = App.app.baseContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
		val ConnectionWifi = connectivityManager.getNetworkInfo(TYPE_WIFI)
		if (ConnectionWifi != null && ConnectionWifi.isConnected)
			return true
		val ConnectionMobile = connectivityManager.getNetworkInfo(TYPE_MOBILE)
		if (ConnectionMobile != null && ConnectionMobile.isConnected)
			return true
		val ConnectionNetworkInfo = connectivityManager.activeNetworkInfo
		return ConnectionNetworkInfo != null && ConnectionNetworkInfo.isConnected
	}

	/**
	 * For a package "com.x", the first candidate is "<Downloads>/QuaneVo/com.x/logs/". Both
	 * candidates end in a slash, so callers can append a file name directly.
	 */
	@JvmStatic @Keep fun getLogsPath(): String {
		val pkg = "/QuaneVo/" + App.app.packageName + "/logs/";
		val variants = arrayOf(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + pkg, // external
			App.app.filesDir.path + "/logs/", // internal. Take care, data will be removed on app uninstall
		)
		// The result of mkdirs is ignored; a directory is chosen only if it can then be both read
		// and written, and the external one wins when both pass.
		for (n in 0..1) {
			val dir = File(variants[n])
			// Creates any missing parent directories before the access checks, so a fresh install
			// can still pass them.
			dir.mkdirs()
			if (dir.canWrite() && dir.canRead()) return variants[n]
		}
		// Reached only when neither directory is both readable and writable.
		throw Exception("getLogsPath() is unable to find appropriate logs directory. You should check permissions or something...")
	}

	// Picks the first storage whose obb directory for this package contains 1024.pak
	@JvmStatic @Keep fun getExternalResourcesPath(): String {
		// A found path is cached for later calls; the scan order of getStorageList decides which
		// storage wins when several hold the file.
		if(m_srExternalResourcesPath.isNotEmpty()) return m_srExternalResourcesPath
		val list = StorageUtils.getStorageList()
		val packageName = App.app.packageName
		for (element in list) {
			// For a storage at "/storage/emulated/0", the path tested is
			// "/storage/emulated/0/android/obb/<package>/1024.pak".
			val srExpansionPath = element.path + "/android/obb/" + packageName
			if(helperFuncs.staticFields.checkIfFileExist(srExpansionPath + "/1024.pak")) {
				m_srExternalResourcesPath = srExpansionPath
				// Stops at the first match, so later storages are never checked.
				break
			}
		}

		return m_srExternalResourcesPath
	}

	/**
	 * mkdir creates only one level, which is why "/Pictures" is created before its app subfolder.
	 * Neither result is checked, and the returned path ends with a slash.
	 */
	@JvmStatic @Keep fun getExternalImagesPath(): String {
		val srLocalPath = "/Pictures"
		val root = Environment.getExternalStorageDirectory().toString()
		var myDir = File("${root}$srLocalPath")
		if (!myDir.exists()) {
			myDir.mkdir()
		}
		val srAppLocalPath = "/Pictures/Hidden - Cost of Beauty"
		myDir = File("${root}${srAppLocalPath}")
		if (!myDir.exists()) {
			myDir.mkdir()
		}
		return "${root}${srAppLocalPath}/"
	}

	/**
	 * Forwards the state value on the main thread and waits until it has been handed to the
	 * listener.
	 */
	@JvmStatic @Keep fun saveUnlockState( nUnlockState: Int) { runBlocking(Dispatchers.Main) { gameUnlockStateListener!!.saveUnlockState(nUnlockState) } }

	@JvmStatic @Keep fun showTextInput(text: String) { runBlocking(Dispatchers.Main) { activityListener!!.showTextInput(text) } }
	@JvmStatic @Keep fun hideTextInput() { runBlocking(Dispatchers.Main) { activityListener!!.hideTextInput() } }
	@JvmStatic @Keep fun showVirtualKeyboard( bShow: Boolean) { runBlocking(Dispatchers.Main) { activityListener!!.showVirtualKeyboard(bShow) } }
	/**
	 * The path, the bytes and the size are passed unchanged; this method reads none of them.
	 */
	@JvmStatic @Keep fun setImageToGallery( filePath: String?,  pImageData: ByteArray?, nImageDataSize: Int) { runBlocking(Dispatchers.Main) { activityListener!!.setImageToGallery(filePath, pImageData, nImageDataSize) } }

	/**
	 * The integer is converted to an ads type with Ads.fromInt, and the string the listener
	 * returns on the main thread becomes the value of runBlocking, which is returned to the
	 * caller.
	 */
	@JvmStatic @Keep fun acceptAdsOffer(adsType: Int): String {
		return runBlocking(Dispatchers.Main) { adsListener!!.acceptAdsOffer(Ads.fromInt(adsType)) }
	}
}
