// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks;

/** A request that failed; the reason is one of model.AssetPackErrorCode. */
public class AssetPackException extends RuntimeException {
    private final int errorCode;

    AssetPackException(int errorCode) {
        super("Asset pack request failed, error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
