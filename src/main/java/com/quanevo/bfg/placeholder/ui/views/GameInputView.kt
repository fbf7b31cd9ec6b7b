/*
 * Lets a TextView act as a text editor for the soft keyboard while passing all typing to the game
 * through gameInputListener. The keyboard gets a GameInputConnection only while a listener is set,
 * and onKeyMultiple splits batches of characters into code points.
 */
package com.quanevo.bfg.placeholder.ui.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import com.quanevo.bfg.placeholder.input.GameInputConnection
import com.quanevo.bfg.placeholder.input.GameInputListener
import com.quanevo.bfg.placeholder.input.GameInputProcessor

/**
 * Text input target that the soft keyboard types into. It keeps no text of its own beyond what
 * setTextString shows: GameInputConnection turns typed text into key events, which this view
 * leaves to the activity (and so to the game input processor), and sends a one-character delete
 * to gameInputListener as backspace. Characters that have no key event arrive here as one
 * ACTION_MULTIPLE event and go to gameInputListener as key down and up each.
 */
class GameInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : TextView(context, attrs) {

    /** Receives what the input connection and this view send; no input connection without it. */
    var gameInputListener: GameInputListener? = null

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setTextString(text: String) {
        setText(text)
    }

    /**
     * A plain TextView answers false, and the input method would not treat it as an editor.
     */
    override fun onCheckIsTextEditor(): Boolean = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val listener = gameInputListener ?: return null
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT
        // No extract UI or fullscreen, so in landscape the keyboard does not cover the game with
        // its own text field.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN
        // Not a full editor: committed text is sent on as key events.
        return GameInputConnection(this, false, listener)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent): Boolean {
        val listener = gameInputListener
        val characters = event.characters
        // Only KEYCODE_UNKNOWN events carry a character string here; other events, or any event
        // while no listener is set, get TextView's handling.
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN || characters == null || listener == null)
            return super.onKeyMultiple(keyCode, repeatCount, event)
        // codePoints keeps a surrogate pair together, e.g. an emoji gives one key down and up, not
        // two.
        characters.codePoints().forEach { codePoint ->
            listener.onKeyEvent(GameInputProcessor.EventType.KEY_DOWN, codePoint, -1)
            listener.onKeyEvent(GameInputProcessor.EventType.KEY_UP, codePoint, -1)
        }
        return true
    }
}
