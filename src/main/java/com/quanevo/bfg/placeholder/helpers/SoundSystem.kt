/*
 * Mutes and unmutes the device's music stream, with a lock flag that turns both calls into no-ops
 * until unlock.
 */
package com.quanevo.bfg.placeholder.helpers

import android.media.AudioManager

import com.quanevo.bfg.placeholder.App

object SoundSystem {

    private var locked : Boolean = false

    @JvmStatic
    fun mute() {
        if (locked) return
        changeMuteState(AudioManager.ADJUST_MUTE)
    }

    @JvmStatic
    fun unmute() {
        if (locked) return
        changeMuteState(AudioManager.ADJUST_UNMUTE)
    }

    @JvmStatic
    fun lock() {
        locked = true
    }

    @JvmStatic
    fun unlock() {
        locked = false
    }

    private fun changeMuteState(muteFlag: Int) {
        val audio = App.app.getSystemService(AudioManager::class.java)
        // A flags value of 0 changes the stream without showing the system volume UI.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, muteFlag, 0)
    }

}
