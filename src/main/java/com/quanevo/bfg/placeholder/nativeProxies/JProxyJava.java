/*
 * Static entry points that mostly forward to the current NotGameActivity (billing, ads, rating,
 * unlocking, keep-screen-on, asset checks) or read App.app for paths, connectivity and device
 * information. The documents and external-resources paths are cached in public static fields after
 * the first non-empty result. Calls that touch the view or the gallery are posted with
 * runOnUiThread, so they run later on the UI thread rather than before the method returns. Each
 * forwarding method needs NotGameActivity.getGameActivity() to return an activity at the moment it
 * is called.
 */
package com.quanevo.bfg.placeholder.nativeProxies;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.NotGameActivity;
import com.quanevo.bfg.placeholder.StorageUtils;
import com.quanevo.bfg.placeholder.utils.ImageGallery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class JProxyJava {

    class AdsType
    {
        public static final int Trailer = 1;
        public static final int Banner = 2;
        public static final int GameEndRegistered = 3;
        public static final int SerialBanner = 4;
    }

	/* @brief Returns path to .apk file on Android platform
	 * */
	public static String getApkPath() {
        App app = App.app;

        // Scans every installed application for one whose package name matches this app's package
        // name, ignoring case, and returns its sourceDir; if none matches, it returns null.
        for (ApplicationInfo info : app.getPackageManager().getInstalledApplications(0)){
            if (info.packageName.equalsIgnoreCase(app.getPackageName())){
                return info.sourceDir;
            }
        }

        return null;
    }

	/**
	 * An empty string means not computed yet. Because the field is public, a non-empty value set
	 * elsewhere is returned as is and the files directory is never read.
	 */
	public static String m_srDocumentsPath = "";
    /* @brief Returns path to documents directory */
    public static String getDocumentsPath() {
        if(!m_srDocumentsPath.isEmpty())
            return m_srDocumentsPath;
        else {
            m_srDocumentsPath = App.app.getFilesDir().getAbsolutePath();
            return m_srDocumentsPath;
        }
    }

    public static String getExternalResourcesPathMainObb() {
        return NotGameActivity.getGameActivity().getExternalResourcesPathMainObb();
    }

    /* @brief Returns path to images directory */
    public static String getExternalImagesPath() {

        // Creates Pictures and then the game folder one level at a time, because mkdir only
        // creates the last path component. The path is returned with a trailing slash whether or
        // not mkdir succeeded.
        String sExternalRoot = Environment.getExternalStorageDirectory().toString();

        File sMediaStorageDir = new File(sExternalRoot + "/Pictures");

        if (!sMediaStorageDir.exists())
            sMediaStorageDir.mkdir();

        sMediaStorageDir = new File(sExternalRoot + "/Pictures/Hidden - Cost of Beauty");

        if (!sMediaStorageDir.exists())
            sMediaStorageDir.mkdir();

        return sExternalRoot + "/Pictures/Hidden - Cost of Beauty/";
    }

    /* @brief Returns path to logs directory. */
    public static String getLogsPath() throws Exception {
        // Tries the public Downloads folder first and then the app's private files directory. Each
        // is created with mkdirs, and the first one that is both readable and writable is
        // returned; if neither qualifies, an exception is thrown.
        String[] possiblePaths = new String[2];
        possiblePaths[0] = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/QuaneVo/"+ App.app.getPackageName() + "/logs/";
        possiblePaths[1] = App.app.getFilesDir().getPath() + "/logs/";
        for (int i = 0; i < possiblePaths.length; i++) {
            File logsPath = new File(possiblePaths[i]);
            logsPath.mkdirs();
            if(logsPath.canWrite() && logsPath.canRead())
                return possiblePaths[i];
        }
        throw new Exception("getLogsPath() is unable to find appropriate logs directory. You should check permissions or something...");
    }

    public static void setImageToGallery(final String filePath, final byte[] pImageData, final int nImageDataSize)
    {
        // Runs later on the UI thread. An IOException is rethrown there as a RuntimeException, so
        // it never reaches the caller of this method.
        NotGameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageGallery.setImageToGallery(filePath,pImageData,nImageDataSize);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static boolean checkIfFileExist(String fileName)
    {
        File myFile = new File(fileName);

        // Returns false for a directory, so only a regular file at that path counts.
        return myFile.exists() && !myFile.isDirectory();
    }

    public static String m_srExternalResourcesPath = "";
    /* @brief Returns path to external resources directory.
     * */
    public static String getExternalResourcesPath() {

        // When no storage holds the marker file, the field stays empty and every later call scans
        // the storages again.
        if(!m_srExternalResourcesPath.isEmpty())
            return m_srExternalResourcesPath;

        String srCurrentPath="";
        String srExistingExternalResourcesPath="";

        String srPackageName = App.app.getPackageName();

        List<StorageUtils.StorageInfo> m_srStoragesList = StorageUtils.getStorageList();

        for(int i=0;i<m_srStoragesList.size();i++) {

            // For example, storage path /storage/emulated/0 and package p give
            // /storage/emulated/0/android/obb/p. That path is chosen only if it contains 1024.pak.
            srCurrentPath = m_srStoragesList.get(i).path + "/android/obb/" + srPackageName;

            if(checkIfFileExist(srCurrentPath+"/1024.pak"))
            {
                srExistingExternalResourcesPath = srCurrentPath;
                m_srExternalResourcesPath = srExistingExternalResourcesPath;
                break;
            }
        }

        return m_srExternalResourcesPath;
    }

    public static String getSystemInfo() {
        // Builds a JSON-shaped string by concatenation. Values are inserted unescaped, and a null
        // system property shows up as the text null.
        String info = "{ \n";
        info = info + "\"vendor\": \"" + System.getProperty("java.vendor") + "\",\n";
        info = info + "\"vendor_url\": \"" + System.getProperty("java.vendor.url") + "\",\n";
        info = info + "\"name\": \"" + System.getProperty("os.name") + "\",\n";
        info = info + "\"architecture\": \"" + System.getProperty("os.arch") + "\",\n";
        info = info + "\"kernel_version\": \"" + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")\",\n";
        info = info + "\"codename\": \"" + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + "\",\n";
        info = info + "\"api_level\": \"" + Build.VERSION.SDK_INT + "\",\n";
        info = info + "\"manufacturer\": \"" + Build.MANUFACTURER + "\", \n";
        info = info + "\"device\": \"" + Build.DEVICE + "\",\n";
        info = info + "\"model_product\": \"" + Build.MODEL + " (" + Build.PRODUCT + ")\"\n}";
        return info;
    }

    /* @brief Allows access to application assets and resources. */
    public static AssetManager getAssetManager()
    {
        return NotGameActivity.getGameActivity().getAssets();
    }

    /* @brief Returns if device has internet connection */
    public static boolean hasConnection() {
        // Checks Wi-Fi, then mobile, then the active network, and returns true at the first one
        // that is connected.
        ConnectivityManager cm = (ConnectivityManager) App.app.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /* @brief Displays promotion of given game.
     * */
    public static void showMoreGames(String srGameName)
    {
        NotGameActivity.getGameActivity().showMoreGames(srGameName);
    }

    /* @brief Quit application */
    public static void ExitGame()
    {
        NotGameActivity.getGameActivity().ExiGame();
    }

    /* @brief Shows dialog with buttons to rate or not rate our game. */
    public static void rateDialog()
    {
        NotGameActivity.getGameActivity().rateDialog();
    }

    /* @brief Starts rating of our game */
    public static void rateGame()
    {
        NotGameActivity.getGameActivity().rateApp();
    }

    /* @brief Opens mail application with given address filled.
    * */
    public static void sendMail(String srMail)
    {
        NotGameActivity.getGameActivity().sendMail(srMail);
    }

    /* @brief Opens browser with given address.
    * */
    public static void showPage(String sUrl)
    {
        NotGameActivity.getGameActivity().showPage(sUrl);
    }

    /* @brief Displays offer according to type
    * */
    public static String acceptAdsOffer(final int nAdsType)
    {
        return NotGameActivity.getGameActivity().acceptAdsOffer(nAdsType);
    }

    /* @brief Displays app page with given address
     * */
    public static void showDominiAppPage(String sUrl)
    {
        NotGameActivity.getGameActivity().showDominiAppPage(sUrl);
    }

    /* @brief Returns if game was unlocked.
     * */
    public static int getGameUnlockState()
    {
        // Reads the activity's field directly, so the value is whatever the activity holds at the
        // moment of the call.
        return NotGameActivity.getGameActivity().m_nUnlockState;
    }

    /* @brief Returns if our game is installed from google play.
    * */
    public static boolean isGoogleStore()
    {
        return NotGameActivity.getGameActivity().isGoogleStore();
    }

    /* @brief Returns if game was rated.
     * */
    public static boolean isAppRated()
    {
        return NotGameActivity.getGameActivity().isAppRated();
    }

    /* @brief Unlocks our game.
     * */
    public static void unlockGame(String Message)
    {
        NotGameActivity.getGameActivity().unlockGame(Message);
    }

    /* @brief Saves unlocked state of game,
     * */
    public static void saveUnlockState(int unlockState)
    {
        NotGameActivity.getGameActivity().saveUnlockState(unlockState);
    }

    /* @brief Drops unlockState */
    public static void resetPurchase()
    {
        NotGameActivity.getGameActivity().deUnlockGame();
    }

    public static void requestPurchaseItemInfo(String srItemsIds)
    {
        // Splits the IDs on ';'. StringTokenizer drops empty tokens, so "a;;b" gives ["a","b"] and
        // an empty string gives an empty array; the details request then uses the "inapp" type.
        StringTokenizer aIDsTokenizer = new StringTokenizer(srItemsIds,";");
        ArrayList<String> aItemsIds = new ArrayList<>(aIDsTokenizer.countTokens());
        while (aIDsTokenizer.hasMoreTokens()) {
            aItemsIds.add(aIDsTokenizer.nextToken());
        }

        String[] aItemIds = aItemsIds.toArray(new String[aItemsIds.size()]);
        NotGameActivity.getGameActivity().getBillingService().requestDetails(aItemIds,"inapp");
    }

    public static void startPurchaseItem(String srItemId, String srUid)
    {
        // Passes the caller's uid through unchanged together with the item ID.
        NotGameActivity.getGameActivity().purchaseInGameStoreItem(srItemId, srUid);
    }

    public static void consumePurchaseItem(String srPurchaseId) {
        // consume and acknowledge both forward the purchase ID to the billing service; only the
        // method name differs.
        NotGameActivity.getGameActivity().getBillingService().consume(srPurchaseId);
    }

    public static void acknowledgePurchaseItem(String srPurchaseId) {
        NotGameActivity.getGameActivity().getBillingService().acknowledge(srPurchaseId);
    }

    public static void loadInterstitialAds()
    {
        NotGameActivity.getGameActivity().getVideoAdsManager().loadInterstitialAds();
    }

    public static void showVideoAds(String adName)
    {
        NotGameActivity.getGameActivity().getVideoAdsManager().showVideoAds(adName);
    }

    public static void showInterstitialAds(String adName)
    {
        NotGameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds(adName);
    }

    public static void showInterstitialAds()
    {
        // Passes a null ad name to the ads manager's showInterstitialAds.
        NotGameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds(null);
    }

    public static void DisableSleepTimer() {
        NotGameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Android views must be changed on the UI thread, so this runs there and may take
                // effect only after the method returns.
                NotGameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }

    public static void EnableSleepTimer() {
        NotGameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotGameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }

    public static String getSystemLanguage() {
        // Returns only the language code of the default locale, for example "en", with no country
        // part.
        return Locale.getDefault().getLanguage();
    }

    public static void showVirtualKeyboard(Boolean show)
    {
        // toggleSoftInput flips the keyboard's state, so calling this with true while the keyboard
        // is already showing can hide it.
        InputMethodManager inputMgr = (InputMethodManager) App.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // show must not be null, since it is unboxed here. Hiding uses the activity window's
        // token, which is there with or without a focused view.
        if(show)
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        else
            inputMgr.hideSoftInputFromWindow(NotGameActivity.getGameActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void checkAssets()
    {
        NotGameActivity.getGameActivity().checkAssets();
    }

    public static void showAssetDownLoadUI()
    {
        // Like checkAssets above, this only forwards to the activity, which decides what is shown.
        NotGameActivity.getGameActivity().showAssetDownLoadUI();
    }
}
