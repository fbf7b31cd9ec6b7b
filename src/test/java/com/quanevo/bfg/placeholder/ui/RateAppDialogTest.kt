/*
 * Drives the rating flow through its engine entry points in CallJava and JProxyJava, and checks
 * what the app starts, logs and saves. Each test launches the app, drains the activities the
 * launch started, then calls an entry point. answer() is the shared step: it runs the started
 * RateAppDialog and presses one of its buttons. urls holds two links for the build's store: first
 * the store-scheme link, then the web link. Builds whose STORE is GALAXY_STORE show no dialog and
 * run an in-app review handshake by broadcasts instead, so assumeTrue splits the tests by store.
 */
package com.quanevo.bfg.placeholder.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.bfg.placeholder.nativeProxies.JProxyJava
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig
import com.quanevo.cc5.R
import org.junit.Assert.*
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RateAppDialogTest : AppHost() {
    /**
     * A getter, so the shadow is taken of App.app as it is at each use, not when the test object
     * is built.
     */
    private val app get() = shadowOf(App.app)
    private val galaxy = BuildConfig.STORE == "GALAXY_STORE"
    /**
     * Any STORE other than the two named gets the Galaxy Store links.
     */
    private val urls = when (BuildConfig.STORE) {
        "GOOGLE_PLAY" -> "market://details?id=com.quanevo.chr4full" to "https://play.google.com/store/apps/details?id=com.quanevo.chr4full"
        "AMAZON_APPSTORE" -> "amzn://apps/android?p=com.quanevo.chr4full" to "https://www.amazon.com/gp/mas/dl/android?p=com.quanevo.chr4full"
        else -> "samsungapps://ProductDetail/com.quanevo.chr4full" to "https://galaxystore.samsung.com/detail/com.quanevo.chr4full"
    }

    /** Follows the dialog that rateDialog started and presses one of its buttons. */
    private fun answer(button: Int): RateAppDialog {
        val started = app.nextStartedActivity
        assertEquals(RateAppDialog::class.java.name, started.component!!.className)
        // Built from the started intent itself, so the dialog gets whatever extras the app put
        // there; setup() takes it through create, start and resume before the click.
        val d = Robolectric.buildActivity(RateAppDialog::class.java, started).setup().get()
        d.findViewById<TextView>(button).performClick()
        // Every button closes the dialog, whatever the answer.
        assertTrue(d.isFinishing)
        return d
    }

    @Test
    fun rateDialogAsksSendsTheAnswerAndOpensTheStore() {
        assumeTrue(!galaxy)
        launch()
        // nextStartedActivity pops one intent per call, so this empties the queue and later checks
        // see only what the flow starts.
        while (app.nextStartedActivity != null) {}
        assertFalse(engine { CallJava.isAppRated() })
        engine { CallJava.rateDialog() }
        val d = answer(R.id.rate_dialog_btn_ok)
        // Title and button texts match their string resources, read from the dialog that was just
        // answered.
        assertEquals(listOf(R.string.rate_my_app_dialog_title_label, R.string.rate_dialog_btn_ok, R.string.rate_dialog_btn_cancel, R.string.rate_dialog_btn_dont_ask).map(d::getString),
            listOf(R.id.rate_dialogText, R.id.rate_dialog_btn_ok, R.id.rate_dialog_btn_cancel, R.id.rate_dialog_btn_dont_ask).map { d.findViewById<TextView>(it).text.toString() })
        // OK opens the store-scheme link as it is; Robolectric does not check that an app resolves
        // it unless checkActivities is turned on.
        assertEquals(urls.first, app.nextStartedActivity.dataString)
        // The second entry point opens the same dialog.
        engine { JProxyJava.rateDialog() }
        answer(R.id.rate_dialog_btn_cancel)
        assertEquals(urls.first, app.nextStartedActivity.dataString)
        engine { CallJava.rateDialog() }
        answer(R.id.rate_dialog_btn_dont_ask)
        assertNull(app.nextStartedActivity)

        // Only the rating events, in order: the first answer is logged as RatingFirstTime and
        // later ones as Rating, each with its rate parameter, so the three answers give yes, no
        // and never.
        assertEquals(listOf("RatingFirstTime yes", "Rating no", "Rating never"), firebaseEvents()
            .filter { it.first.startsWith("Rating") }.map { "${it.first} ${it.second["rate"]}" })
        // One count per answered dialog: three dialogs, three answers.
        assertEquals(3, AppSharedPreferences.getInt(RateAppDialog.m_RateCount, 0))
        assertTrue(engine { CallJava.isAppRated() })
        // After don't ask, neither entry point starts the dialog any more.
        engine { CallJava.rateDialog() }
        engine { JProxyJava.rateDialog() }
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun storePageFallsBackToTheWebUrl() {
        launch()
        while (app.nextStartedActivity != null) {}
        engine { JProxyJava.rateGame() }
        // Without resolution checks, the store-scheme link is started as it is.
        assertEquals(urls.first, app.nextStartedActivity.dataString)
        // From here Robolectric throws ActivityNotFoundException for an intent that no activity
        // resolves. Only the web link gets a resolver below, so the store-scheme attempt fails and
        // the web link is started.
        app.checkActivities(true)
        shadowOf(App.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(urls.second)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        engine { JProxyJava.rateGame() }
        assertEquals(urls.second, app.nextStartedActivity.dataString)
        // Galaxy builds have no dialog, so the dialog's fallback is only checked for the other
        // stores.
        if (galaxy) return
        engine { CallJava.rateDialog() }
        answer(R.id.rate_dialog_btn_cancel)
        // The dialog's store link takes the same fallback.
        assertEquals(urls.second, app.nextStartedActivity.dataString)
    }

    @Test
    fun galaxyStoreRunsTheReviewFlow() {
        assumeTrue(galaxy)
        val store = "com.sec.android.app.samsungapps"
        // A lambda, so each call filters the broadcasts sent so far.
        val request = { app.broadcastIntents.filter { it.action == "$store.REQUEST_INAPP_REVIEW_AUTHORITY" } }
        launch()
        while (app.nextStartedActivity != null) {}
        engine { CallJava.rateDialog() }
        // With the store app not installed, nothing is asked.
        assertTrue(request().isEmpty())
        // The store app is installed with the review meta-data in its application info; this is
        // the only change before the second call, after which the request goes out.
        shadowOf(App.app.packageManager).installPackage(PackageInfo().apply {
            packageName = store
            applicationInfo = ApplicationInfo().apply { packageName = store; metaData = Bundle().apply { putInt("$store.review.inappReview", 1) } }
        })
        engine { CallJava.rateDialog() }
        // The request is addressed to the store's package and names this app as the caller.
        assertEquals(listOf(store to "com.quanevo.chr4full"), request().map { it.`package` to it.getStringExtra("callerPackage") })
        // The answer comes from another app, so the receiver is registered as exported; a receiver
        // that is not exported would not get it.
        assertEquals(Context.RECEIVER_EXPORTED, app.registeredReceivers.single { it.intentFilter.hasAction("$store.RESPONSE_INAPP_REVIEW_AUTHORITY") }.flags)
        val review = "samsungapps://AppRating/com.quanevo.chr4full"
        // Plays the store's answer: authority granted, with the review deep link to open.
        App.app.sendBroadcast(Intent("$store.RESPONSE_INAPP_REVIEW_AUTHORITY").putExtra("hasAuthority", true).putExtra("deeplinkUri", review))
        idle()
        // The deep link is opened in the store app itself.
        assertEquals(listOf(review, store), app.nextStartedActivity.let { listOf(it.dataString, it.`package`) })
        // Asking for a review does not mark the app as rated.
        assertFalse(engine { CallJava.isAppRated() })
    }
}
