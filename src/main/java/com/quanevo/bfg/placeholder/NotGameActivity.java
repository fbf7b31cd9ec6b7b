/*
 * Main Android activity that hosts the game view and connects it to storage, consent, ads,
 * billing, asset delivery and support screens. onCreate sets up persistent counters and the unlock
 * state in shared preferences, then starts the advertising ID lookup, createMainGame (asset
 * manager, consent, start counting) and the asset check, in that order. Game code calls the public
 * methods to open store pages, buy or unlock content, show support screens and toggle the
 * asset-download UI; many post to the UI thread so they can be called from other threads.
 * Lifecycle, focus, key and permission events are forwarded to the view and the helper managers.
 * Static fields (the activity instance, unlock state, preferences) are shared with other classes.
 */
package com.quanevo.bfg.placeholder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.ads.Ads;
import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsManager;
import com.quanevo.bfg.placeholder.billing.BillingServiceManager;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences;
import com.quanevo.bfg.placeholder.helpers.SoundSystem;
import com.quanevo.bfg.placeholder.permission.Permission;
import com.quanevo.bfg.placeholder.permission.PermissionCallback;
import com.quanevo.bfg.placeholder.resources.GameAssetManagerCallbacks;
import com.quanevo.bfg.placeholder.resources.GameAssetsManager;
import com.quanevo.bfg.placeholder.resources.GameAssetsProvider;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryFragment;
import com.quanevo.bfg.placeholder.resources.playAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.services.google.GooglePlayGamesService;
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;
import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.bfg.placeholder.ui.RateDialogFactory;
import com.quanevo.bfg.placeholder.ui.TryAnotherGames;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.cc5.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

//--------------------------------------------------------------------------------------------------

public class NotGameActivity extends FragmentActivity
{
	private static final String LOG_TAG   = "GameActivity";
	/**
	 * Resolved at runtime from the concrete class, so a subclass logs under its own name; the
	 * consent and ads code logs with this tag.
	 */
	public final String TAG = getClass().getSimpleName();
	/**
	 * Assigned in onCreate right after super.onCreate and returned by getGameActivity; it stays
	 * null until the first create.
	 */
	protected static NotGameActivity gameActivity;
	//--------------------------------------------------------------------------------------------------
	public static boolean m_bIsMoregamesShown = false;
	/**
	 * Holds one of the GameUnlockState values. It is static, so every instance shares it.
	 * loadUnlockState reads it from the package's ".unlock" key; saveUnlockState,
	 * nativeCheckPurchase and deUnlockGame change it.
	 */
	public static int m_nUnlockState = 0;
	protected VideoAdsManager m_VideoAdsManager;
	private RateDialogFactory m_RateDialogFactory;
	protected BillingServiceManager m_BillingServiceManager;

    private FragmentManager fragmentManager;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private static final int REQUEST_READ_WRITE = 200;
	private FragmentContainerView m_playAssetDeliveryFrag;
	private FragmentContainerView m_moreGamesFrag;
	protected GooglePlayGamesService googlePlayGamesService;

	protected GameAssetsManager gameAssetsManager;
	//--------------------------------------------------------------------------------------------------
    public Permission mPermissions;
	public Bundle m_SaveBundle;
	private RelativeLayout progressBarLayout;
	//--------------------------------------------------------------------------------------------------
	protected SharedPreferences prefs = null;

	//--------------------------------------------------------------------------------------------------
	public static NotGameActivity getGameActivity() { return gameActivity; }

	/**
	 * Unlock levels in rising order. nativeCheckPurchase compares with less-than, so the numeric
	 * order decides whether a purchase upgrades the state.
	 */
	class GameUnlockState
	{
		public static final int NONE = 0;
		public static final int PLAY_WITH_ADS = 1;
		public static final int COLLECTORS_EDITION = 2;
		public static final int DELUXE_EDITION = 3;
	};

	private void openQuitDialog() {}

	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Log.d(LOG_TAG, "onCreate");
		// Forces the dark theme before the activity is created.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		// Keeps the restore state for later use; it is null on a fresh start.
		m_SaveBundle = _savedInstanceState;
		// Holds only the firstrun flag that ExiGame writes.
		prefs = getSharedPreferences("activity_pref", Context.MODE_PRIVATE);
		// m_SharedPreferences is static and is set before super.onCreate, so createMainGame, the
		// unlock methods and the counters can read it. It is the app's "Domini" file, where
		// RateAppDialog and BillingServiceManager write the same keys; it is separate from
		// "activity_pref".
		m_SharedPreferences = AppSharedPreferences.getSharedPreferences();
		super.onCreate(_savedInstanceState);

		// Published after super.onCreate, so callers of getGameActivity see this instance from
		// here on.
		gameActivity = this;
		setContentView(R.layout.main_activity);
		progressBarLayout = findViewById(R.id.progressBarLayout);
		// The bar covers the setup steps below and is hidden again at the end of onCreate.
		showProgressBar();
        fragmentManager = getSupportFragmentManager();
        m_playAssetDeliveryFrag = findViewById(R.id.playAssetDeliveryFrag);
        m_moreGamesFrag = findViewById(R.id.moreGamesFrag);
		// A value still above zero means an earlier create wrote the marker and it was not
		// cleared, so the failed-start event is sent before the marker is rewritten for this run.
		if (m_SharedPreferences.getInt(m_StartFailed, 0) > 0) { new FailedStartEvent(this).sendEvent(); }

		SharedPreferences.Editor editor = m_SharedPreferences.edit();
		// Sets the marker to 1 for this start; the next onCreate reads it in the check above.
		editor.putInt(m_StartFailed, 1);
		editor.apply();

		mPermissions = new Permission(this);

		// Runs after mPermissions is created, because the request goes through it.
		checkPermissionForNotifications();

		// From Android 9, lets the window lay content into the display cutout along the short
		// edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		// Looks up the advertising ID off the main thread; onPostExecute then reports it to the
		// counter address.
		GetGAIDTask getGAIDTask = new GetGAIDTask();
		// Each call creates a new single-thread executor for the ID lookup; its thread ends with it.
		ExecutorService gaidExecutor = Executors.newSingleThreadExecutor();
		getGAIDTask.executeOnExecutor(gaidExecutor);
		// shutdown still lets the queued lookup run to completion; it only stops the executor from
		// taking new tasks, so its thread can end.
		gaidExecutor.shutdown();
		AnalyticsWrapper.activityIsReady(this);
		AnalyticsWrapper.requestDeepLink(this);

		// Must come before permissionIsGranted, which calls startProcess on the gameAssetsManager
		// created here.
		createMainGame();
		permissionIsGranted();
		hideProgressBar();
		// Runs last, after the game setup and the asset check have been started.
		ZendeskManager.getInstance().init();
	}

	/**
	 * Sets the static flag so that later onGameResourcesReady calls skip the more-games fragment,
	 * hides the fragment and tells the view.
	 */
	public void runGameAfterMoreGamesIsShown() {
		m_bIsMoregamesShown = true;
		m_moreGamesFrag.setVisibility(View.GONE);
		mView.setMoreGamesShownFlag();
	}

	//--------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------
	void createMainGame()
	{
		// Created on every createMainGame; rateDialog goes through it.
		m_RateDialogFactory = new RateDialogFactory();

		// Play Games starts only where App initialises it: Google Play builds with the flag.
		if (StorePlatform.INSTANCE.getGooglePlay() && BuildConfig.GOOGLE_PLAY_GAMES_SERVICES)
		{
			// When sign-in reports ready, the player ID becomes the billing customer ID. The
			// lambda reads googlePlayGamesService, so it needs the field assigned before the
			// callback fires.
			googlePlayGamesService = new GooglePlayGamesService(this, () -> {
				String customerId = googlePlayGamesService.getPlayerId();
				m_BillingServiceManager.setCustomerId(customerId);
				return null;
			});
		}

		gameAssetsManager = new GameAssetsManager(this, new GameAssetManagerCallbacks()
		{
			@Override public void gameResourcesReady() { onGameResourcesReady(); }
			// Download callbacks may arrive off the UI thread, so the progress update is posted to
			// it.
			@Override public void downloadStateUpdate(double progress)
			{
				runOnUiThread(() ->
				{
					// The cast truncates: 42.9 shows as 42.
					int percent = (int)progress;
					PlayAssetDeliveryFragment.Companion.updatePercent(percent);
				});
			}
			@Override public void downloadStarted() { }

			// Closes the download UI first, then reveals the game as ready.
			@Override public void allAssetsDownloadComplete()
			{
				closeAssetDownLoadUI();
				onGameResourcesReady();
			}

			@Override public void oneAssetDownloadComplete() { }
			// Cancel and failure only close the UI; neither marks the resources ready.
			@Override public void downloadCanceled() { closeAssetDownLoadUI(); }
			@Override public void downloadFailed() { closeAssetDownLoadUI(); }
			// Skipping marks the resources ready without closing the download UI.
			@Override public void downloadSkipped() { onGameResourcesReady(); }
		});

		// Loads the unlock state from preferences into the static field before anything reads it.
		loadUnlockState();

		// Start counter: 0 on first launch becomes 1, which triggers the first-start events below;
		// 1 becomes 2 on the next launch and sends nothing.
		int nStartCount = m_SharedPreferences.getInt(m_StartCountID, 0);
		nStartCount++;

		SharedPreferences.Editor editor = m_SharedPreferences.edit();
		editor.putInt(m_StartCountID, nStartCount);
		editor.apply();

		// Consent is requested on every create; the ads SDK starts only from inside it.
		RequestConsent();

		// Only the first launch sends these two events, and in this order.
		if (nStartCount == 1)
		{
			new FirstStartEvent(this).sendEvent(); // FirstStart screen is send it first.
			new FirstStartDeviceInfoEvent(this).sendEvent(); // FirsStart DeviceInfo is send second.
		}
	}

    /**
     * Android 13 and later need the notification permission requested at runtime; earlier versions
     * skip the request.
     */
    private void checkPermissionForNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mPermissions.getPermission("android.permission.POST_NOTIFICATIONS", new PermissionCallback() {
				@Override
				public void onPermissionsGranted() {

				}

				@Override
				public boolean onPermissionPreviouslyDenied(String s) {
					return false;
				}

				@Override
				public boolean onPermissionDisabled(String s) {
					return false;
				}
			});
        }
    }

    /**
     * Set by RequestConsent and read in its callbacks.
     */
    private ConsentInformation consentInformation;
	/**
	 * The last status read after the consent form closed; 0 until then. The delayed ads event
	 * reads it.
	 */
	private int consentStatus = 0;
	private Object lock = new Object();

	/**
	 * Updates consent info asynchronously. On success it shows the form if one is required, and
	 * then starts ads if they may be requested. Independently, consent kept from a previous
	 * session may start ads at once. initializeMobileAdsSdk guards against the two paths both
	 * starting it.
	 */
	private void RequestConsent(){

		// Default parameters: no debug geography and no age tag.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// Both callbacks run later; the code after this call does not wait for them.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						this,
						loadAndShowError -> {
					// Consent has been gathered.
					if (loadAndShowError != null) {
						// Consent gathering failed.
						Log.w(TAG, String.format("%s: %s",
								loadAndShowError.getErrorCode(),
								loadAndShowError.getMessage()));
						// Even after an error the callback goes on to read the status and may
						// still start ads.
						new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
					}


					// Consent has been gathered.
						consentStatus = consentInformation.getConsentStatus();
					Log.d(TAG, "GDPR status: " + consentStatus);

						// Only regions that need consent send a window event here: OBTAINED sends
						// the EU event, REQUIRED sends the not-showing event, and other statuses
						// send nothing.
						if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
						if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
							new GDPRWindowEvent("window_GDPR_EU", this).sendEvent(this);
						} else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							new GDPRWindowEvent("window_GDPR_not_showing", this).sendEvent();
						}
					}

					// Ads start after the form only if the current consent allows ad requests.
					if (consentInformation.canRequestAds()) {
						initializeMobileAdsSdk();
					}
				}),
				requestConsentError -> {
					// Consent gathering failed.
					Log.w(TAG, String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
					// When the info update fails, no form is shown; only the earlier-session check
					// below can start ads.
					new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
				}
		);

		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();
		}
	}

	/**
	 * Shared by the two call paths in RequestConsent so that the SDK starts at most once.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private void initializeMobileAdsSdk() {
		// getAndSet returns the previous value, so only the first caller gets false and continues.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {

			return;
		}
		MobileAds.initialize(this);
		// Tells the view analytics is ready once, together with the ads SDK start.
		mView.onAnalyticsReady();
		NotGameActivity activity = this;
		// Waits 10 seconds on a new thread, then sends the agreed event on the UI thread from the
		// consentStatus current at that moment. A status written by a later form callback is
		// therefore still picked up.
		Runnable r = () -> {
			try {
				Thread.sleep(10 * 1000);
				runOnUiThread(() -> {
					// Any other status, including the initial 0, sends no event.
					if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
						new GDPRWindowEvent("agreed_GDPR", activity).sendEvent();
					} else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
						new GDPRWindowEvent("agreed_GDPR_EU", activity).sendEvent();
					}
				});
			} catch (InterruptedException e) {
				// An interrupt during the wait skips the agreed event and only logs.
				Log.e(TAG, "Error sending events agreed_GDPR(EU)");
			}
		};
		new Thread(r).start();
	}

	/**
	 * Touches a view, so it must be called on the UI thread.
	 */
	public void showProgressBar() {
		progressBarLayout.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressBarLayout.setVisibility(View.GONE);
	}

	public void showPlayAssetDeliveryFragment() {
		fragmentManager.beginTransaction()
				.setReorderingAllowed(true)
				.commit();
	}
	//--------------------------------------------------------------------------------------------------
	public void ShowToast(final String message, final int duration)
	{
		// Posts to the UI thread so that game code on other threads can show toasts; it uses the
		// application context.
		runOnUiThread(new Runnable()
		{
			public void run() { Toast.makeText(App.app, message, duration).show(); }
		});
	}
	//--------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------
	public BillingServiceManager getBillingService() { return m_BillingServiceManager; }
	public VideoAdsManager getVideoAdsManager() { return m_VideoAdsManager; }
    public String getGameName() { return "Hidden - Cost of Beauty"; }

    //--------------------------------------------------------------------------------------------------
	public final static String m_RateCount = "rate_count";
	public final static String m_StartCountID = "startcount";
	public final static String m_StartFailed = "starfailed";
	private static final String m_FirstRunID = "firstrun";
	public final static String m_PurchaseCount = "purchase_count";
	public final static String m_IsMoreGamesCacheReady	= "IsMoreGamesCacheReady";
	public final static String m_MoreGamesUpdated_at	= "MoreGamesUpdated_at";
	/**
	 * Static so the unlock, counter and rating methods can read it; onCreate assigns it before
	 * super.onCreate.
	 */
	public static SharedPreferences  m_SharedPreferences;
	/** The advertising id counter's address, a setting. */
	public static String m_IdfaCounterUrl = "https://games.example/dev/index.php";
	/**
	 * Writes only when the stored value differs, so repeat calls with the same value cost no disk
	 * write.
	 */
	public void setIsMoreGamesCacheReady(boolean _value)
	{
		boolean isReady = m_SharedPreferences.getBoolean(m_IsMoreGamesCacheReady, false);
		if(_value != isReady)
		{
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putBoolean(m_IsMoreGamesCacheReady, _value);
			editor.apply();
		}
	}
	/**
	 * Resolves the default home app and returns, for example, "pkg; versionName: 5.1; versionCode:
	 * 51".
	 */
	public String getLauncherName()
	{
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		final ResolveInfo res = this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		String launcherName = res.activityInfo.packageName;

		try
		{
			// Add versionName and versionCode of the launcher
			int version = this.getPackageManager().getPackageInfo(res.activityInfo.packageName, 0).versionCode;
			launcherName += "; versionName: " + this.getPackageManager().getPackageInfo(res.activityInfo.packageName, 0).versionName;
			launcherName += "; versionCode: " + Integer.toString(version);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On failure the whole result is replaced, so the package name is lost and the text
			// starts with "; ".
			launcherName = "; exception was thrown during getPackageInfo from Launcher: " + e.getMessage() ;
		}

		return launcherName;
	}
	//--------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------
	public void deUnlockGame()
	{
		// The three product keys are the package name plus ".unlock", ".deluxe" and ".dop"; each
		// is used both as a preference key and as a product ID.
		String [] unlocks = new String [3];
		unlocks[0] = this.getPackageName() + ".unlock";
		unlocks[1] = this.getPackageName() + ".deluxe";
		unlocks[2] = this.getPackageName() + ".dop";

		SharedPreferences.Editor editor = m_SharedPreferences.edit();

		for(int i=0; i<3; ++i)
			editor.putInt(unlocks[i], 0);
		editor.apply();

		// Consumes the same three products after their stored values are zeroed, then resets the
		// in-memory state to NONE.
		for(int i=0; i<3; ++i)
			m_BillingServiceManager.consume(unlocks[i]);

		m_nUnlockState = GameUnlockState.NONE;
	}
	//--------------------------------------------------------------------------------------------------
	public void unlockGame(final String productID)
	{
        // Starts the purchase flow with an empty second argument; the result is reported later
        // through nativeCheckPurchase.
        m_BillingServiceManager.purchase(productID, "");
	}
	//--------------------------------------------------------------------------------------------------
	public void nativeCheckPurchase(int state, String[] purchases)
	{
		// A null array does nothing; an empty one does nothing either, because the loop does not
		// run.
		if(purchases == null) return;

		String skuUnlockID = this.getPackageName() + ".unlock";

		for(int i =0; i < purchases.length; ++i)
		{
			// With state 0 the counter rises once per array entry, whatever the product: two
			// entries add 2.
			if(state == 0) // Add to statistics - count real purchases
			{
				int nPurchaseCount = m_SharedPreferences.getInt(m_PurchaseCount, 0);
				nPurchaseCount++;
				SharedPreferences.Editor editor = m_SharedPreferences.edit();
				editor.putInt(m_PurchaseCount, nPurchaseCount);
				editor.apply();
			}

			String purchasedSkusInfo = purchases[i];
			try
			{
				// Only the package's ".unlock" product upgrades, and only from a lower level. For
				// example, PLAY_WITH_ADS (1) becomes COLLECTORS_EDITION (2), while DELUXE_EDITION
				// (3) is left unchanged.
				if (purchasedSkusInfo.equals(skuUnlockID) && m_nUnlockState <  GameUnlockState.COLLECTORS_EDITION)
				{
					m_nUnlockState = GameUnlockState.COLLECTORS_EDITION;
					SharedPreferences.Editor editor = m_SharedPreferences.edit();
					editor.putInt(skuUnlockID, m_nUnlockState);
					editor.apply();

					// The purchase is acknowledged only when it changed the state.
					m_BillingServiceManager.acknowledge(purchasedSkusInfo);
				}
			}
			catch(Exception e) { e.printStackTrace(); }
		}
	}
	//--------------------------------------------------------------------------------------------------
	public void loadUnlockState()
	{
		// Returns 0 (NONE) when nothing has been stored yet.
		String unlockID = this.getPackageName() + ".unlock";
		m_nUnlockState = m_SharedPreferences.getInt(unlockID, 0);
	}
	//--------------------------------------------------------------------------------------------------
	public void saveUnlockState(int state)
	{
		String unlockID = this.getPackageName() + ".unlock";
		int oldState = m_SharedPreferences.getInt(unlockID, 0);

		if(oldState != state)
		{
			SharedPreferences.Editor editor = m_SharedPreferences.edit();
			editor.putInt(unlockID, state);
			// commit writes synchronously; nothing is written when the value is unchanged, but the
			// in-memory state is updated either way.
			editor.commit();
		}
		m_nUnlockState = state;
	}
	//--------------------------------------------------------------------------------------------------
	public boolean isAppRated()
	{
		// Any positive value under this key counts as rated; rateDialog uses the same test to stay
		// silent.
		final String key = "never_rate_dialog";
		return m_SharedPreferences.getInt(key, 0) > 0;
	}
	//--------------------------------------------------------------------------------------------------
	public void rateDialog()
	{
		final String key = "never_rate_dialog";
		// Returns early once the flag is positive, so the dialog is never shown again.
		if(m_SharedPreferences.getInt(key, 0) > 0) return;

		m_RateDialogFactory.StartRateDialogActivity();
	}
    public void PlayAssetDelivelyUI()
    {
    	// Starts the separate asset delivery screen as its own activity.
    	startActivity(new Intent(this, PlayAssetDeliveryUI.class));
    }

	//--------------------------------------------------------------------------------------------------
	public void rateApp()
	{
		String store = BuildConfig.STORE;
		// GOOGLE_PLAY and GALAXY_STORE have their own URLs, any other store uses the Amazon ones.
		boolean isGooglePlayGame = store.equals("GOOGLE_PLAY");
		boolean isGalaxyStoreGame = store.equals("GALAXY_STORE");

		// Tries the store's in-app link first; if no app can open it, falls back to the web link
		// for the same store. A second failure is not caught.
		try
		{
			int id;
			if(isGooglePlayGame)
			{
				id = R.string.rate_game_inapp_url_google;
			}
			else
			{
				id = isGalaxyStoreGame ? R.string.rate_game_inapp_url_galaxy : R.string.rate_game_inapp_url_amazon;
			}
			startActivity(openIntentForUrl(getResources().getString(id)));
		}
		catch (android.content.ActivityNotFoundException anfe)
		{
			int id;
			if(isGooglePlayGame)
			{
				id = R.string.rate_game_url_google;
			}
			else
			{
				id = isGalaxyStoreGame ? R.string.rate_game_url_galaxy : R.string.rate_game_url_amazon;
			}

			startActivity(openIntentForUrl(getResources().getString(id)));
		}
	}

	/**
	 * Shared by rateApp, showPage and showDominiAppPage, so every page they open gets these flags.
	 */
	private Intent openIntentForUrl(String url)
	{
		/**
		 * FLAG_ACTIVITY_NO_HISTORY: If set, the activity will not stay in the history stack once opened
		 * FLAG_ACTIVITY_NEW_DOCUMENT: Activity is opened as a new document task
		 * FLAG_ACTIVITY_MULTIPLE_TASK: Can have multiple instances of the same Activity, Activity exists in multiple tasks
		 * **/
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		return intent;
	}

	public void showPage(String url)
	{
		// Opens any URL with the same flags; an ActivityNotFoundException is not caught here.
		startActivity(openIntentForUrl(url));
	}

	/**
	 * Maps the int to an ad type, opens that type's page and returns the URL it opened.
	 * SERIAL_BANNER opens the other-games screen instead and returns "", as do unknown types.
	 */
	public String acceptAdsOffer(int type) {
		Ads.AdsType ad = Ads.INSTANCE.fromInt(type);

		switch (ad){
			case TRAILER:
				String m_url = "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
				showPage(m_url);
				return  m_url;
			case BANNER:
				String m_url2 = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
				showPage(m_url2);
				return  m_url2;
			case SERIAL_BANNER:
				showAnotherGames();
				return "";
			case GAME_END_REGISTERED:
				String m_url3 = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
				showPage(m_url3);
				return  m_url3;

				default:
					return "";
		}
	}
	public void showMoreGames(String url)
	{

		try
		{
			// The checks below are independent; if STORE matches none of them, id stays 0.
			int id = 0;
			String store = BuildConfig.STORE;
			boolean isGooglePlayGame    = store.equals("GOOGLE_PLAY");
			boolean isAmazonAppstoreGame = store.equals("AMAZON_APPSTORE");
			boolean isGalaxyStoreGame = store.equals("GALAXY_STORE");

			if(isGooglePlayGame)
			{
				id = R.string.more_games_url_google;
			}

			if(isAmazonAppstoreGame)
			{
				id = R.string.more_games_url_amazon;
			}

			if(isGalaxyStoreGame)
			{
				id = R.string.more_games_url_galaxy;
			}

			/**
			 * FLAG_ACTIVITY_NO_HISTORY: If set, the activity will not stay in the history stack once opened
			 * FLAG_ACTIVITY_NEW_DOCUMENT: Activity is opened as a new document task
			 * FLAG_ACTIVITY_MULTIPLE_TASK: Can have multiple instances of the same Activity, Activity exists in multiple tasks
			 * **/
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(id)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

			startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException anfe) { }
	}

	/**
	 * Posted to the UI thread so that game code can call it from any thread; it starts the
	 * activity from the application context.
	 */
	void showAnotherGames() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(App.app, TryAnotherGames.class));
			}
		});

	}

	/**
	 * Like showAnotherGames, callable from any thread; it opens the support activity.
	 */
	public void  showZendesk() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(App.app, ZendeskActivity.class));
			}
		});



	}

	/**
	 * Hands the activity to the other support manager, which registers or logs in the user.
	 */
	public void  showZohodesk() {
		ZohoDeskManager.getInstance().registerOrLogin(this);

	}

	/**
	 * Scans the VERSION_CODES constants by reflection for one equal to SDK_INT. For example, 33
	 * gives "[Android. Version: TIRAMISU]". If several match, the last one in getFields order is
	 * kept; if none match, the result is "UNKNOWN".
	 */
	public String getVersionOS()
	{
		String myVersion = "UNKNOWN";
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields)
		{
			String fieldName = field.getName();
			int fieldValue = -1;

			try { fieldValue = field.getInt(Build.VERSION_CODES.class); }
			catch (IllegalAccessException e) { e.printStackTrace(); }

			if (fieldValue == Build.VERSION.SDK_INT) myVersion = fieldName;
		}

		return String.format("[Android. Version: %s]", myVersion);
	}

	public void showDominiAppPage(String url)
	{
		String store        = BuildConfig.STORE;
		boolean isGooglePlayGame    = store.equals("GOOGLE_PLAY");

		try
		{
			// Only GOOGLE_PLAY uses the Google link; every other store gets the other link.
			int id = isGooglePlayGame ? R.string.more_games_app_url_google : R.string.more_games_app_url_amazon;
			startActivity(openIntentForUrl(getResources().getString(id)));
		}
		catch (android.content.ActivityNotFoundException anfe) { }
	}

	/**
	 * Opens a mail chooser addressed to the given recipient, with an empty subject and body.
	 */
	public void sendMail(String adress)
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String []{adress});
		email.putExtra(Intent.EXTRA_SUBJECT, "");
		email.putExtra(Intent.EXTRA_TEXT, "");

		startActivity(Intent.createChooser(email, "Send mail..."));
	}
    protected static class CommandHandler extends Handler
    {
        public void handleMessage(Message msg) { }
    }
	//--------------------------------------------------------------------------------------------------
	public void checkAssets()
	{
		// Does nothing until createMainGame has built the manager; true is passed through to
		// checkAssets.
		if(gameAssetsManager != null)
			gameAssetsManager.checkAssets(true);
	}
	//--------------------------------------------------------------------------------------------------
	// GamerView management methods
	public NotGameView mView;
	Handler commandHandler = new CommandHandler();
	@Override
	public void onWindowFocusChanged(boolean _hasFocus)
	{
		super.onWindowFocusChanged(_hasFocus);
		// Forwards focus to the game view after the framework has handled it.
		mView.onFocusChanged(_hasFocus);
	}
	//--------------------------------------------------------------------------------------------------
	protected ViewGroup mLayout;
	public ViewGroup getLayout() { return mLayout; }
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses the game view before analytics; onResume resumes both in the same order.
		mView.onPause();

		AnalyticsWrapper.onPause(this);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();

		AnalyticsWrapper.onResume(this);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Shuts analytics down after the framework's destroy.
		AnalyticsWrapper.shutdown(this);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{
		openQuitDialog();
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int iKeyCode, android.view.KeyEvent _event)
	{
		// The menu key is consumed in both directions and never reaches the view or the framework.
		switch (iKeyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				return true;
		}

		// Every other key goes to the view's input processor and then to the framework, so the
		// framework's own handling still runs.
		mView.m_GameInputProcessor.onKeyDown(_event);
		return super.onKeyDown(iKeyCode, _event);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyUp(int iKeyCode, android.view.KeyEvent _event)
	{
		switch (iKeyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				return true;
		}

		mView.m_GameInputProcessor.onKeyUp(_event);
		return super.onKeyUp(iKeyCode, _event);
	}
	//--------------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	//--------------------------------------------------------------------------------------------------
	private void openApplicationSettings()
	{
		Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
		startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        // Both the permission helper and the asset manager receive every result; each decides
        // whether the request code is its own.
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
		gameAssetsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	//--------------------------------------------------------------------------------------------------
	public void permissionIsGranted()
	{
		// Starts the asset process, whose callbacks drive onGameResourcesReady or the download UI,
		// and then tells the view that permissions are ready.
		gameAssetsManager.startProcess();
		mView.onViewPermissionReady();
	}

	/**
	 * Kills the process immediately. commit is used rather than apply because it writes before
	 * returning, so the flag is on disk before the process ends.
	 */
	public void ExiGame()
	{
		//kill application
		if(prefs.getBoolean(m_FirstRunID, true))
		{
			prefs.edit().putBoolean(m_FirstRunID, false).commit();
		}

		try     {  android.os.Process.killProcess(android.os.Process.myPid());  }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------------------------------
	public void onGameResourcesReady()
	{
		// Galaxy Store builds are treated as having shown more games already, so the fragment
		// never appears there.
		String store = BuildConfig.STORE;
		boolean isGalaxyStoreGame = store.equals("GALAXY_STORE");
		if(isGalaxyStoreGame)
		{
			m_bIsMoregamesShown = true;
		}
		mView.setVisibility(View.VISIBLE);
		// The first time, shows the more-games fragment; runGameAfterMoreGamesIsShown later hides
		// it. Once it has been shown, only the view is told.
		if(!m_bIsMoregamesShown) m_moreGamesFrag.setVisibility(View.VISIBLE);
		else mView.setMoreGamesShownFlag();
		mView.setGameResourcesReady(true);
	}
	//--------------------------------------------------------------------------------------------------
	public void onGameResourcesNotReady()
	{
		// Marks the view not ready and then shows the download UI.
		mView.setGameResourcesReady(false);
		showAssetDownLoadUI();
	}
	//--------------------------------------------------------------------------------------------------
	public String getExternalResourcesPathMainObb()
	{
		// Returns "" until the asset manager exists.
		if(gameAssetsManager != null) return gameAssetsManager.getExternalResourcesPathMainObb();

		return "";
	}
	private void printKeyHash()
	{
		try
		{
			String appPackageName = "com.quanevo.mt6";

			PackageInfo packageInfo = getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);

			for(Signature signature : packageInfo.signatures)
			{
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");

				messageDigest.update(signature.toByteArray());

				Log.d(TAG, "KeyHash: " + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
			}

		}
		catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
		catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
	}
	//--------------------------------------------------------------------------------------------------
	public void showAssetDownLoadUI()
	{
		Log.i("PlayAssetDeliveryService", "In java");
		Log.i("PlayAssetDeliveryService", "In showAssetDownLoadUI");


		// Runs on the UI thread. Sound is muted and locked for every provider, but the download
		// fragment is shown only for Play Asset Delivery.
		runOnUiThread(() -> {
			SoundSystem.mute();
			SoundSystem.lock();
			switch (GameAssetsProvider.getType()) {
				case GOOGLE_PLAY_ASSET_DELIVERY:
					gameAssetsManager.onUIEnable();
					m_playAssetDeliveryFrag.setVisibility(View.VISIBLE);
					PlayAssetDeliveryFragment.Companion.setVisible(true);
					break;
			}
		});
	}
	//--------------------------------------------------------------------------------------------------
	public void closeAssetDownLoadUI()
	{
		// Undoes showAssetDownLoadUI in reverse order, unlocking sound before unmuting; only Play
		// Asset Delivery has a fragment to hide.
		runOnUiThread(() -> {
			SoundSystem.unlock();
			SoundSystem.unmute();
			switch (GameAssetsProvider.getType()) {
				case GOOGLE_PLAY_ASSET_DELIVERY:
					m_playAssetDeliveryFrag.setVisibility(View.GONE);
					PlayAssetDeliveryFragment.Companion.setVisible(false);
					break;
			}
		});
	}
	//--------------------------------------------------------------------------------------------------
	public void playAssetDeliveryUIChangeMessage(final String _msg)
	{
		runOnUiThread(() -> {
		});
	}

    public void purchaseInGameStoreItem(String _storeItemId, String _jsonInfo)
    {
        StoreItem item = null;

        // Parsing acts as a check: invalid JSON, or JSON missing ProductName, ProductDesc, Price
        // or CurrencySymbol, returns before the purchase is started.
        try
        {
            JSONObject json = new JSONObject(_jsonInfo);
            String id = _storeItemId;
            String pn = json.getString("ProductName");
            String pd = json.getString("ProductDesc");
            String price = json.getString("Price");
            String cs = json.getString("CurrencySymbol");

            item = new StoreItem(id, pn, pd, price, cs);
        }
        catch (Exception e) { return; }

        m_BillingServiceManager.purchaseInGameStoreItem(_storeItemId, _jsonInfo);
    }
	//--------------------------------------------------------------------------------------------------
    public boolean isGoogleStore()
    {
        String store = BuildConfig.STORE;
        // Any STORE containing "GOOGLE" counts, for example "GOOGLE_PLAY".
        if(store.contains("GOOGLE")) return true;

        return false;
    }

    public void onPurchaseInGameStoreItemComplete(final String _storeItemId) { }

	/**
	 * Runs on the single-thread executor from onCreate; the result reaches onPostExecute on the UI
	 * thread.
	 */
	public class GetGAIDTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Google Play builds read the Play services advertising ID; all other builds read the
			// system settings.
			if(StorePlatform.INSTANCE.getGooglePlay()) return getForGoogle();
			else return getForAmazon();
		}

		protected String getForGoogle()
		{
			AdvertisingIdClient.Info adInfo = null;
			try
			{
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());

				if(adInfo != null)
				{
					// Limited ad tracking returns the "ERROR" marker instead of an ID.
					boolean optOut = adInfo.isLimitAdTrackingEnabled();
					if(optOut) return "ERROR";
				}

			}
			catch (IOException e) { e.printStackTrace(); }
			catch (GooglePlayServicesNotAvailableException e) { e.printStackTrace(); }
			catch (GooglePlayServicesRepairableException e) { e.printStackTrace(); }


			// If the lookup threw an exception, adInfo is null and the result is the text "false"
			// rather than null.
			String adId = "false";
			if(adInfo != null) adId = adInfo.getId();

			return adId;
		}

		protected String getForAmazon()
		{
			String adId = null;
			int limitAdTracking = 2;
			final String adIdKey = "advertising_id";
			final String limitAdTrackingKey = "limit_ad_tracking";
			boolean optOut = false;

			ContentResolver contentResolver = getContentResolver();

			// An absent setting reads as 2. Only a stored value of 0 (not limited) reads
			// advertising_id, which may itself be null; any other value suppresses the ID.
			limitAdTracking = Settings.Secure.getInt(contentResolver, limitAdTrackingKey, 2);

			optOut = limitAdTracking != 0;

			if (!optOut) adId = Settings.Secure.getString(contentResolver, adIdKey);

			return adId;
		}
		//--------------------------------------------------------------------------------------------------
		@Override
		protected void onPostExecute(String advertisingId)
		{
			// A null result, from the settings path when tracking is limited or the ID is absent,
			// sends nothing.
			if(advertisingId == null) return;
			if(advertisingId != null && advertisingId == "ERROR") return;

			// The platform name follows the build's store flag, not which lookup produced the ID.
			String gameName = StorePlatform.INSTANCE.getGooglePlay() ? "google" : "amazon";

			String url = m_IdfaCounterUrl + "?idfa_counter=" +advertisingId+ "&idfa_platform=" +gameName;
			// The request runs on a new single-thread executor so that the network call stays off
			// the UI thread.
			Executors.newSingleThreadExecutor().execute(() -> new RequestToServer(url).start());
		}
	}
}

//--------------------------------------------------------------------------------------------------
