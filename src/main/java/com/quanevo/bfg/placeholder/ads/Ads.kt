/*
 * Maps integer codes to AdsType; fromInt throws for codes without a match.
 */
package com.quanevo.bfg.placeholder.ads

object Ads {
    enum class AdsType(val type: Int) {
        TRAILER(1),
        BANNER(2),
        GAME_END_REGISTERED(3),
        SERIAL_BANNER(4)
    }
    fun fromInt(type: Int) = AdsType.values().first { it.type == type }
}
