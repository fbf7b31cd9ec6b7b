/*
 * Gets the device advertising ID and hands it to a callback, synchronously on the caller's thread,
 * reading Google Play services when StorePlatform.googlePlay is set and Amazon secure settings
 * otherwise.
 */
package com.quanevo.bfg.placeholder.ads

import android.content.Context
import android.provider.Settings

import com.quanevo.bfg.placeholder.StorePlatform
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException

import java.io.IOException

class GoogleAdsID(private val ctx: Context) {
    fun getID(onDone: (String) -> Unit) {
        onDone(if (StorePlatform.googlePlay) getForGoogle() else getForAmazon())
    }

    /**
     * Blocking lookup; returns "ERROR" when the user limits tracking and "false" when a caught
     * failure leaves adInfo null.
     */
    private fun getForGoogle(): String {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx)
            if (adInfo!!.isLimitAdTrackingEnabled) return "ERROR"
        } catch (e: IOException) { e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) { e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) { e.printStackTrace()
        }
        return adInfo?.id ?: "false"
    }

    private fun getForAmazon(): String {
        val cr = ctx.contentResolver
        // A missing setting defaults to 2, which counts as limited and gives "".
        return if (Settings.Secure.getInt(cr, "limit_ad_tracking", 2) != 0) ""
        else Settings.Secure.getString(cr, "advertising_id") ?: ""
    }
}
