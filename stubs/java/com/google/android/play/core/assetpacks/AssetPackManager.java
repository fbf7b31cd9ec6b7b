// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    /** Where an installed pack is; null when the pack is not installed. */
    AssetPackLocation getPackLocation(String packName);

    /** The locations of all installed packs, by pack name. */
    Map<String, AssetPackLocation> getPackLocations();

    Task<AssetPackStates> getPackStates(List<String> packNames);

    /** Starts the download of the packs not installed; progress goes to the listeners. */
    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    /** Asks the user to let the packs waiting for Wi-Fi download over the mobile network. */
    Task<Integer> showCellularDataConfirmation(Activity activity);
}
