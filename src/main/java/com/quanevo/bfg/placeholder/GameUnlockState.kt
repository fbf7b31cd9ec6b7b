package com.quanevo.bfg.placeholder

object GameUnlockState {
    const val NONE = 0

    const val PLAY_WITH_ADS = 1
    const val COLLECTORS_EDITION = 2
    const val DELUXE_EDITION = 3

    /**
     * One of the constants above; starts as NONE. It is NotGameActivity's state, which the engine
     * reads.
     */
    var unlockState: Int
        get() = NotGameActivity.m_nUnlockState
        set(value) { NotGameActivity.m_nUnlockState = value }
}
