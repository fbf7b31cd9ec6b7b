/*
 * Shows asset-pack download progress as a clipped image bar, a percent label and rotating tips.
 * The views live in companion fields, set in onViewCreated and cleared in onDestroy, so other code
 * can call updatePercent without a fragment instance. Updates apply only while the shared
 * isVisible flag is true, and the ?. calls skip any view that is null.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.graphics.drawable.ClipDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quanevo.cc5.R
import com.tomer.fadingtextview.FadingTextView

/**
 * Assets download UI
 */
class PlayAssetDeliveryFragment : Fragment(R.layout.play_assets_delivery_fragment) {

    /**
     * These fields are shared by every instance, so a newer fragment's onViewCreated replaces the
     * views held for an older one.
     */
    companion object {
        var isVisible :Boolean = false
        private const val LOG_TAG = "PlayAssetDeliveryFragment"

        private var etPercentView: TextView? = null
        private var messageView: TextView? = null
        private var fadingTextView: FadingTextView? = null
        private var mImageDrawable: ClipDrawable? = null

        /**
         * Update the progress UI
         */
        fun updatePercent(percent: Int) {
            if (isVisible) {
                // ClipDrawable levels run from 0 to 10000, so 45 percent becomes level 4500 and
                // shows 45% of the image.
                mImageDrawable?.level = percent.times(100)
                etPercentView?.text = "$percent%"
            }
        }

        fun setMessage(message : String) {
            if (isVisible) {
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(LOG_TAG, "onCreate started")
        super.onCreate(savedInstanceState)
        Log.d(LOG_TAG, "onCreate ended")
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        etPercentView = view.findViewById(R.id.etPercent)
        fadingTextView = view.findViewById(R.id.fading_text_view)
        updateTip()

        // Starting at level 0 keeps the bar empty until the first updatePercent call.
        mImageDrawable = view.findViewById<ImageView>(R.id.line).drawable as ClipDrawable?
        mImageDrawable?.level = 0
    }

    override fun onDestroy() {
        // Clearing these static references stops the companion from keeping the destroyed
        // fragment's views alive.
        etPercentView = null
        messageView = null
        fadingTextView = null
        mImageDrawable = null

        super.onDestroy()
    }

    /**
     * Show rotating hint for downloading
     */
    private fun updateTip() {
        val stringList: ArrayList<String> = arrayListOf()
        stringList.add(resources.getString(R.string.downloading_assets_start_tip))
        // The subject is a fixed string, so only the FREEMIUM branch matches. The tip order is the
        // start tip, then those edition tips, then the common tips.
        when ("GOOGLE_FREEMIUM") {
            "GOOGLE_FREE2PLAY" ->  {
                stringList.addAll(resources.getStringArray(R.array.downloading_assets_tips_FREE2PLAY))
            }
            "GOOGLE_FREEMIUM" ->  {
                stringList.addAll(resources.getStringArray(R.array.downloading_assets_tips_FREEMIUM))
            }
        }
        stringList.addAll(resources.getStringArray(R.array.downloading_assets_tips))
        fadingTextView?.setTexts(stringList.toTypedArray())
    }
}
