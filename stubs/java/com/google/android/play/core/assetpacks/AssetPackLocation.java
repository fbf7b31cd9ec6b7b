// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks;

public final class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    /** The folder holding the pack's assets. */
    public String assetsPath() { return assetsPath; }
}
