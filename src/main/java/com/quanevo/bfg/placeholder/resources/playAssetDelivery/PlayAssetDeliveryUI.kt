/*
 * Shows PlayAssetDeliveryFragment as the whole content of its own activity and sets the fragment's
 * static isVisible flag.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * A screen of its own with the assets download UI. The download service's progress reaches it
 * through PlayAssetDeliveryFragment's static views.
 */
class PlayAssetDeliveryUI : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment; adding one again would stack a
        // second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PlayAssetDeliveryFragment())
                .commit()
        }
        PlayAssetDeliveryFragment.isVisible = true
    }
}
