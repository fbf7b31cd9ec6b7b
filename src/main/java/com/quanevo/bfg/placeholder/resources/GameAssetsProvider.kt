/*
 * Holds the process-wide asset provider type, set from the build and changeable at run time by
 * setType.
 */
package com.quanevo.bfg.placeholder.resources

import com.quanevo.cc5.BuildConfig

/**
 * Where the game's resources come from. This is a build setting, like the store:
 * BuildConfig.ASSETS_PROVIDER (Maven property assetsProvider) names one of the Types.
 */
object GameAssetsProvider {
    enum class Types {
        GOOGLE_PLAY_ASSET_DELIVERY, GOOGLE, EXTERNAL, INTERNAL_APK
    }

    /**
     * valueOf throws IllegalArgumentException when the build value names no Types constant, so the
     * object's first use fails.
     */
    private var providerType: Types = Types.valueOf(BuildConfig.ASSETS_PROVIDER)

    @JvmStatic
    fun getType(): Types = providerType

    @JvmStatic
    fun getTypeString(): String = providerType.name

    @JvmStatic
    fun isInternalApk(): Boolean = providerType == Types.INTERNAL_APK

    /**
     * Lets a test run the app as a build of another provider type.
     */
    @JvmStatic
    fun setType(type: Types) {
        // getType, getTypeString and isInternalApk report the new type from then on.
        providerType = type
    }
}
