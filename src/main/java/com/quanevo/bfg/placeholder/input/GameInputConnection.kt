/*
 * Passes soft-keyboard input on to a GameInputListener and to BaseInputConnection.
 */
package com.quanevo.bfg.placeholder.input

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection

class GameInputConnection(targetView: View, fullEditor: Boolean, private val gameInputListener: GameInputListener)
    : BaseInputConnection(targetView, fullEditor) {

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        // Only exactly one character before and none after counts as a backward delete. Longer
        // deletes and forward deletes go only to the base class.
        if (afterLength == 0 && beforeLength == 1) {
            // this is a delete backward event, sent as the backspace character code 8
            gameInputListener.onKeyEvent(GameInputProcessor.EventType.KEY_DOWN, 8, -1)
            gameInputListener.onKeyEvent(GameInputProcessor.EventType.KEY_UP, 8, -1)
        }
        return super.deleteSurroundingText(beforeLength, afterLength)
    }

    override fun sendKeyEvent(event: KeyEvent): Boolean {
        return super.sendKeyEvent(event)
    }
}
