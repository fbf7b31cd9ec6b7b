package com.quanevo.analytics.dma

import android.content.Context

/**
 * A tracker that needs the user's consent signals (Digital Markets Act) before it starts;
 * DmaBuilder forwards to it.
 */
interface DMAComputable {
    /**
     * isGdprStatus: GDPR applies to this user. isAdsPersonalization: the user agreed to
     * personalised ads.
     */
    fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean)
}
