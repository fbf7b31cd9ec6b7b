/*
 * Builds the game view, its renderer and input processor, and the video-ads, billing and
 * notification managers before the base class's onCreate. It then adds the view to the layout and
 * registers the managers as lifecycle observers. The engine reaches Java through CallJava's
 * listeners, most of which this activity serves itself: unlock state, screen sleep, assets, text
 * input, keyboard, gallery and ads offers. Each lifecycle step goes to the base class first, then
 * to the observers, then to the engine through CallNative.
 */
package com.quanevo.bfg.placeholder

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.quanevo.bfg.placeholder.ads.Ads
import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsManager
import com.quanevo.bfg.placeholder.billing.BillingServiceManager
import com.quanevo.bfg.placeholder.helpers.ActivityObserversList
import com.quanevo.bfg.placeholder.input.GameInputProcessor
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager
import com.quanevo.bfg.placeholder.ui.fragments.MoreGamesFragment
import com.quanevo.bfg.placeholder.ui.views.GameInputView
import com.quanevo.bfg.placeholder.utils.ImageGallery
import com.quanevo.cc5.R

/**
 * The launcher activity. NotGameActivity holds the game shell's logic; this class creates what it
 * leaves to its launcher (the game view, the managers, the engine's listeners) and passes the
 * activity lifecycle to the managers and to the engine.
 */
class QuaneVoActivity : NotGameActivity(), MoreGamesFragment.ActivityListener,
    CallJava.GameUnlockStateListener, CallJava.SleepTimerListener, CallJava.GooglePlayAssetManagerListener,
    CallJava.ActivityListener, CallJava.AdsListener, CallJava.RateAppListener {

    /**
     * Hands each lifecycle step on to the managers registered in onCreate.
     */
    private val activityObservers = ActivityObserversList()
    /**
     * Created in onCreate before super.onCreate, so later uses always find it set.
     */
    private lateinit var notificationsScheduler: NotificationsScheduler

    override fun onCreate(savedInstanceState: Bundle?) {
        // NotGameActivity.onCreate already uses the game view, the managers and the engine's listeners.
        mView = NotGameView(this, null).apply {
            m_GameInputProcessor = GameInputProcessor()
            m_GameViewRender = NotGameViewRender(this@QuaneVoActivity, this)
            m_GameViewRender.SetGameViewInputProcessor(m_GameInputProcessor)
            m_GameViewRender.SetGameNativeMsgProcessor(NativeMessageProcessor)
            visibility = View.INVISIBLE
        }
        m_VideoAdsManager = VideoAdsManager(this, NativeMessageProcessor)
        m_BillingServiceManager = BillingServiceManager.createBilling(this)
        // A tapped notification reaches the engine as OnNotificationClick with its id.
        notificationsScheduler = NotificationsScheduler(this) { notificationId ->
            NativeMessageProcessor.pushMessage(NativeMessage.ID.OnNotificationClick, notificationId)
        }
        // These are shared on CallJava, so each onCreate points them at the newest activity and
        // its managers.
        CallJava.gameUnlockStateListener = this
        CallJava.billingServiceListener = m_BillingServiceManager
        CallJava.videoAdsManagerListener = m_VideoAdsManager
        CallJava.sleepTimerListener = this
        CallJava.googlePlayAssetManagerListener = this
        CallJava.activityListener = this
        CallJava.adsListener = this
        CallJava.rateAppListener = this
        // Both support desks act on this activity; ZohoDesk also gets the base class's game name.
        ZendeskManager.getInstance().setActivity(this)
        ZohoDeskManager.getInstance().setActivity(this)
        ZohoDeskManager.getInstance().setGameName(gameName)
        // A JWT sign-in shows the progress bar while it runs and closes the login screen when done.
        ZohoDeskManager.getInstance().setRegisterUserWithJWTCallbacks(object : ZohoDeskManager.RegisterUserWithJWTCallbacks {
            override fun onStart() = runOnUiThread { showProgressBar() }
            override fun onStop() = runOnUiThread {
                hideProgressBar()
                supportFragmentManager.popBackStack()
            }
        })

        super.onCreate(savedInstanceState)

        // After the base class has run, the game view goes in at index 0 of gameLayout, under its
        // other children, and fills it.
        mLayout = findViewById(R.id.gameLayout)
        mLayout.addView(mView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        findViewById<GameInputView>(R.id.gameInputView).gameInputListener = mView.m_GameInputProcessor
        // All observers are added before onActivityCreate, so each one sees the create; Play Games
        // joins only when the base class has a service.
        activityObservers.addObserver(m_VideoAdsManager)
        activityObservers.addObserver(m_BillingServiceManager)
        activityObservers.addObserver(gameAssetsManager)
        googlePlayGamesService?.let { activityObservers.addObserver(it) }
        activityObservers.addObserver(notificationsScheduler)
        activityObservers.onActivityCreate()
        // The engine hears of the create after every manager.
        CallNative.ActivityLifecycle.onCreate(this)
    }

    override fun onStart() {
        super.onStart()
        activityObservers.onActivityStart()
        CallNative.ActivityLifecycle.onStart(this)
    }

    override fun onResume() {
        super.onResume()
        activityObservers.onActivityResume()
        CallNative.ActivityLifecycle.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        activityObservers.onActivityPause()
        CallNative.ActivityLifecycle.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        activityObservers.onActivityStop()
        CallNative.ActivityLifecycle.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        activityObservers.onActivityDestroy()
        CallNative.ActivityLifecycle.onDestroy(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Observers take a non-null Intent, so a result without data is passed on as an empty one.
        activityObservers.onActivityResult(requestCode, resultCode, data ?: Intent())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        activityObservers.onActivityNewIntent(intent)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Observers hear the back press before the base class handles it, since that handling may
        // finish the activity.
        activityObservers.onActivityBackPressed()
        super.onBackPressed()
    }

    // MoreGamesFragment.ActivityListener: the same preferences NotGameActivity keeps its counters in.
    override fun onSaveUpdatedServerDate(date: String) {
        // The More Games page's last server date is kept in the base class's preferences under its
        // key.
        m_SharedPreferences.edit().putString(m_MoreGamesUpdated_at, date).apply()
    }

    override fun onGetSavedUpdatedServerDate(): String? = m_SharedPreferences.getString(m_MoreGamesUpdated_at, null)

    /**
     * 0 before the first recorded start.
     */
    override fun onGetSavedStartCount(): Int = m_SharedPreferences.getInt(m_StartCountID, 0)

    /** A page that is not shown lets the game run; it may come while the screen is still being built. */
    override fun onMoreGamesFragmentCommand(command: Int) {
        // Every command but MORE_GAMES_UPDATED calls runGameAfterMoreGamesIsShown, posted to the
        // decor view so it runs later from the message queue and not inside the caller.
        if (command != MoreGamesFragment.MORE_GAMES_UPDATED) window.decorView.post { runGameAfterMoreGamesIsShown() }
    }

    // CallJava.GameUnlockStateListener
    override fun getGameUnlockState(): Int = m_nUnlockState

    // CallJava.SleepTimerListener: the engine calls these from its own thread.
    override fun enableSleepTimer() = runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    /**
     * Turning the sleep timer off keeps the screen on, for this window only; enableSleepTimer
     * clears the same flag.
     */
    override fun disableSleepTimer() = runOnUiThread { window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }

    // CallJava.GooglePlayAssetManagerListener
    override fun getAssetManager(): AssetManager? = assets

    // CallJava.ActivityListener
    override fun exitGame() = ExiGame()

    /**
     * The task is run directly on the calling thread, not posted.
     */
    override fun showTextInput(text: String) = InputUtils.ShowTextInputTask(findViewById<GameInputView>(R.id.gameInputView), text).run()

    override fun hideTextInput() = InputUtils.HideTextInputTask(this).run()

    override fun showVirtualKeyboard(bShow: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With nothing focused, the game view stands in, so both calls have a view and a window
        // token.
        if (bShow) imm.showSoftInput(currentFocus ?: mView, 0)
        else imm.hideSoftInputFromWindow((currentFocus ?: mView).windowToken, 0)
    }

    override fun setImageToGallery(filePath: String?, pImageData: ByteArray?, nImageDataSize: Int) =
        ImageGallery.setImageToGallery(filePath, pImageData, nImageDataSize)

    // CallJava.AdsListener
    override fun acceptAdsOffer(adsType: Ads.AdsType): String = acceptAdsOffer(adsType.type)
}
