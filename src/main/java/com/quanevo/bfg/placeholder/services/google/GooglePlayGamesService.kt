/*
 * Signs the player into Play Games when the activity is created. It first checks for an existing
 * session and, if there is none, runs interactive sign-in. Either success path fetches the current
 * player, stores playerId and then calls the optional callback. isAuthenticated and playerId are
 * set from task listeners, so they stay at their defaults until those tasks finish.
 */
package com.quanevo.bfg.placeholder.services.google

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.quanevo.bfg.placeholder.helpers.ActivityObserver
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames

/**
 * Sign-in starts at activity create; the other lifecycle hooks are no-ops.
 */
class GooglePlayGamesService(private val activity: FragmentActivity, private var onSignInSuccess: (() -> Unit)? = null) : ActivityObserver {

    override fun onActivityCreate() {
        gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        // task.result is read only when the task succeeded, because && short-circuits before it.
        gamesSignInClient.isAuthenticated().addOnCompleteListener { task ->
            isAuthenticated = task.isSuccessful && task.result.isAuthenticated
            // A one-argument call here resolves to the private method, not to the no-argument
            // lambda property of the same name.
            if (isAuthenticated) onSignInSuccess(activity) else onSignInFail(activity)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}
    override fun onActivityResume() {}
    override fun onActivityNewIntent(intent: Intent) {}
    override fun onActivityStart() {}
    override fun onActivityStop() {}

    override fun onActivityPause() {}
    override fun onActivityDestroy() {}
    override fun onActivityBackPressed() {}
    override fun onAddInObserversList() {}

    override var activityObserverPriority = ActivityObserver.Priority.STANDARD
    /** Assigned at activity create, before either handler runs. */
    private lateinit var gamesSignInClient: GamesSignInClient
    var playerId: String? = null
    var isAuthenticated: Boolean = false

    private fun onSignInSuccess(activity: FragmentActivity) {
        val playersClient = PlayGames.getPlayersClient(activity)
        playersClient.currentPlayer.addOnCompleteListener { task ->
            if (task.isSuccessful && task.isComplete) {
                // playerId is set before the callback, so the callback can read it. A failed
                // player lookup leaves playerId null and never calls the callback.
                playerId = task.result.playerId
                onSignInSuccess?.invoke()
            }
        }
    }

    private fun onSignInFail(activity: FragmentActivity) {
        gamesSignInClient.signIn().addOnCompleteListener { task ->
            val isAuthenticated = (task.isSuccessful && task.result.isAuthenticated)
            this.isAuthenticated = isAuthenticated
            if (isAuthenticated)
                onSignInSuccess(activity)
            else
                helperFuncs.showQuickToast("Error Google Play Games Service")
        }
    }
}
