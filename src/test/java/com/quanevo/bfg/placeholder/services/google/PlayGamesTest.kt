/*
 * Runs only on Google Play builds with Play Games services enabled. A player set for tests becomes
 * the billing manager's customerId, and no toast appears. With no player, customerId stays null
 * and an error toast shows. signOut clears the player after each test.
 */
package com.quanevo.bfg.placeholder.services.google

import com.google.android.gms.games.PlayGames
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.billing.BillingServiceManager
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PlayGamesTest : AppHost() {
    /**
     * Read through CallJava's listener, which must be a BillingServiceManager.
     */
    private val customerId get() = (CallJava.billingServiceListener as BillingServiceManager).customerId

    @Before fun googlePlayBuild() = assumeTrue(BuildConfig.STORE == "GOOGLE_PLAY" && BuildConfig.GOOGLE_PLAY_GAMES_SERVICES)
    @After fun signOut() = PlayGames.setSignedInPlayerForTest(null)

    @Test
    fun signedInPlayerBecomesTheBillingCustomerId() {
        PlayGames.setSignedInPlayerForTest("player-1")
        launch()
        assertEquals("player-1", customerId)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signInFailureShowsTheToast() {
        launch()
        assertNull(customerId)
        assertEquals("Error Google Play Games Service", ShadowToast.getTextOfLatestToast())
    }
}
