/*
 * Callback that input connections use to report key events.
 */
package com.quanevo.bfg.placeholder.input

interface GameInputListener {
    fun onKeyEvent(nEventType: Int, nUniKeyCode: Int, nKeyCode: Int)
}
