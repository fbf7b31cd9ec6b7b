/*
 * The contract a revenue tracker fills: started with a context and a debug flag, fed both kinds of
 * revenue, and stopped.
 */
package com.quanevo.analytics.roi

import android.content.Context
import com.quanevo.analytics.AdsDataModel

/**
 * A revenue (ROI) tracker that RoiBuilder forwards to.
 */
interface ROIComputable {
    fun start(context: Context, isDebug: Boolean)

    /** A store purchase was paid. */
    fun sendRevenue()

    /** An ad impression was paid. */
    fun sendRevenue(params: AdsDataModel)

    fun stop()
}
