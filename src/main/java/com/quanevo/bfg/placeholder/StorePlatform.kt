/*
 * Resolves the build's store once, when the object is first used, and offers a shortcut test for
 * Google Play.
 */
package com.quanevo.bfg.placeholder

import com.quanevo.cc5.BuildConfig

/**
 * The store this build is made for, read from BuildConfig.STORE.
 */
object StorePlatform {
    enum class StorePlatformType {
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        GALAXY_STORE,
        /** Any other BuildConfig.STORE value. */
        UNKNOWN
    }

    /**
     * The name must match exactly, including case: "GOOGLE_PLAY" matches, but "google_play" gives
     * UNKNOWN.
     */
    val storePlatformType: StorePlatformType =
        StorePlatformType.values().firstOrNull { it != StorePlatformType.UNKNOWN && it.name == BuildConfig.STORE }
            ?: StorePlatformType.UNKNOWN

    val googlePlay: Boolean
        get() = storePlatformType == StorePlatformType.GOOGLE_PLAY
}
