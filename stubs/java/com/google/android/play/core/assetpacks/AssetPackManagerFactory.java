// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static LocalAssetPackManager instance;

    private AssetPackManagerFactory() {
    }

    /** One manager per application. */
    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalAssetPackManager(app);
        }
        return instance;
    }
}
