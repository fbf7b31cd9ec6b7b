package com.quanevo.analytics

/**
 * One paid ad impression as the ad SDK reports it: the mediation platform that showed it, the
 * network that filled it, the ad format and unit, and what it earned in the given currency.
 * The same model goes to the ROI builder and to the analytics backends.
 */
data class AdsDataModel(
    val adPlatform: String,
    val networkName: String,
    val adFormat: String,
    val adUnitId: String,
    val revenue: Double,
    val currency: String
)
