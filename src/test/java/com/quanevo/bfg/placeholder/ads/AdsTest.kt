/*
 * Checks that Ads.fromInt maps 1 to 4 onto the four ad types in order and throws
 * NoSuchElementException for any other value, such as 5.
 */
package com.quanevo.bfg.placeholder.ads

import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.ads.Ads.AdsType.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AdsTest : AppHost() {
    @Test
    fun fromIntTakesTheEngineTypesOnly() {
        assertEquals(listOf(TRAILER, BANNER, GAME_END_REGISTERED, SERIAL_BANNER), (1..4).map(Ads::fromInt))
        assertThrows(NoSuchElementException::class.java) { Ads.fromInt(5) }
    }
}
