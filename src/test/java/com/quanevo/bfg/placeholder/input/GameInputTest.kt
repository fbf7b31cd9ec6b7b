/*
 * Checks that key, touch and text input on the game activity reach the native engine as Input
 * calls, and that queued input events are delivered in order and only once. The engine calls are
 * read through engineCalls and filtered by their Input prefix.
 */
package com.quanevo.bfg.placeholder.input

import android.graphics.Point
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeInputProcessor
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.bfg.placeholder.ui.views.GameInputView
import com.quanevo.cc5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameInputTest : AppHost() {
    private fun input() = engineCalls().filter { it.startsWith("Input.") }

    @Test fun keysTouchesAndTyping() {
        val a = launch()
        // The menu key is consumed, because dispatch returns true, yet it never appears in the
        // expected calls. Only the A key does, with down and up as 256 and 257, character 97 and
        // key code 29.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            a.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_A)); assertTrue(a.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_MENU)))
        }
        val t = SystemClock.uptimeMillis()
        // The touch at 12.7, 30.2 reaches the engine truncated to 12, 30.
        a.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12.7f, 30.2f, 0))
        controller!!.windowFocusChanged(true)
        engine { CallJava.showTextInput("") }
        val ic = a.findViewById<GameInputView>(R.id.gameInputView).onCreateInputConnection(EditorInfo())!!
        // Against an empty field, these three deletes produce a single backspace down/up pair with
        // code 8.
        ic.deleteSurroundingText(1, 0); ic.deleteSurroundingText(2, 0); ic.deleteSurroundingText(1, 1)
        // "Hi" becomes one down/up pair per character, 72 then 105. Each pair carries -1 where a
        // real key carries its Android key code.
        ic.commitText("Hi", 1)
        idle()
        assertEquals(listOf("Input.onKeyEvent(256, 97, 29)", "Input.onKeyEvent(257, 97, 29)", "Input.onTouchEvent(0, 0, 12, 30)",
            "Input.onKeyEvent(256, 8, -1)", "Input.onKeyEvent(257, 8, -1)",
            "Input.onKeyEvent(256, 72, -1)", "Input.onKeyEvent(257, 72, -1)", "Input.onKeyEvent(256, 105, -1)", "Input.onKeyEvent(257, 105, -1)"), input())
    }

    @Test fun queuedInputSentInOrderOnce() {
        launch()
        NativeInputProcessor.add(GameInputProcessor.InputKeyEvent(256, 65, 29))
        NativeInputProcessor.add(GameInputProcessor.InputTouchEvent(1, 2, Point(3, 4), Point(5, 6)))
        NativeInputProcessor.add(GameInputProcessor.InputMultiTouchEvent(Point(1, 2), Point(3, 4), Point(5, 6), Point(7, 8)))
        NativeInputProcessor.add(GameInputProcessor.InputEvent(3))
        // Adding an event only queues it: nothing reaches the engine until processInputEvents
        // runs.
        assertEquals(listOf<String>(), input())
        // The second call finds the queue empty, so each event is sent once. The plain
        // InputEvent(3) adds no Input call to the expected list.
        engine { NativeInputProcessor.processInputEvents(); NativeInputProcessor.processInputEvents() }
        assertEquals(listOf("Input.onKeyEvent(256, 65, 29)", "Input.onTouchEvent(1, 2, 3, 4, 5, 6)",
            "Input.onMultitouchEvent(1, 2, 3, 4, 5, 6, 7, 8)"), input())
    }
}
