// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks.model;

/**
 * Only four of the SDK's error codes are defined here; the real class has more.
 */
public final class AssetPackErrorCode {
    public static final int NO_ERROR = 0;
    /** The pack is not in the source. */
    public static final int PACK_UNAVAILABLE = -2;
    /** No network connection. */
    public static final int NETWORK_ERROR = -6;
    /** The copy into the app's storage failed. */
    public static final int INTERNAL_ERROR = -100;

    private AssetPackErrorCode() {
    }
}
