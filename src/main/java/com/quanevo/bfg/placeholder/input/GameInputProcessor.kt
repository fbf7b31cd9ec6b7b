/*
 * Forwards Android key and touch input to native code through CallNative.Input. Key-down and
 * key-up events carry the unicode character and the key code. Touch events are sent once for each
 * active pointer. The EventType and InputEventType constants, along with the InputEvent classes,
 * describe events in a shared numeric form. lockForceInput and unlockForceInput wrap a
 * ReentrantLock, so callers must pair them on the same thread.
 */
package com.quanevo.bfg.placeholder.input

import android.graphics.Point
import android.view.KeyEvent
import android.view.MotionEvent

import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative

import java.util.concurrent.locks.ReentrantLock

class GameInputProcessor : GameInputListener
{

    object EventType {
        const val FOCUS_LOST = 5000
        const val FOCUS_GAIN = 5010
        const val KEY_UP = 257
        const val KEY_DOWN = 256
    }

    object InputEventType {
        const val SINGLE_TOUCH = 0
        const val MULTI_TOUCH = 1
        const val KEY_PRESSED = 2
        const val FOCUS_CHANGED = 3
    }

    // type is -1 unless a subclass passes its own InputEventType code.
    open class InputEvent(var type: Int = -1)
    class InputTouchEvent(val id: Int, val action: Int, val start: Point, val pos: Point) : InputEvent(InputEventType.SINGLE_TOUCH)
    class InputMultiTouchEvent(val pointer0_start: Point, val pointer0_pos: Point,
                               val pointer1_start: Point, val pointer1_pos: Point) : InputEvent(InputEventType.MULTI_TOUCH)
    class InputKeyEvent(val action: Int, val uniKeyCode: Int, val keyCode: Int) : InputEvent(InputEventType.KEY_PRESSED)
    private class Pointer (val id: Int, val pos: Point) {
        constructor(id: Int,x: Int,y: Int): this(id, Point(x,y))
    }
    private class PointerArray {
        /**
         * Indexed directly by pointer id, so ids must be 0 to 9; a larger id throws
         * ArrayIndexOutOfBoundsException.
         */
        private val points: Array<Point> = Array(10) { Point() }
        fun add(pointer: Pointer) {
            // Stores the Point reference itself, so later changes to pointer.pos show through
            // here.
            points[pointer.id] = pointer.pos
        }
        fun clear() {
            points.fill(Point(0, 0))
        }
        fun getById(id: Int) : Point {
            return points[id]
        }
        fun getPointer(id: Int) : Pointer {
            return Pointer(id, points[id])
        }
        fun getFor(pointer: Pointer) : Point {
            return points[pointer.id]
        }
    }

    companion object Static {
        private var LOG_TAG: String? = null
    }

    init {
        // LOG_TAG lives in the companion, so each new instance overwrites it with the same simple
        // class name.
        LOG_TAG = this.javaClass.simpleName
    }

    private var touchBeginPoints = PointerArray()

    private var mutex = ReentrantLock()
    private var forcedMutex = ReentrantLock()

    override fun onKeyEvent(eventType: Int, uniKeyCode: Int, keyCode: Int) {
        // Only KEY_DOWN and KEY_UP reach native code; focus codes and any other values are
        // dropped.
        if (eventType == EventType.KEY_DOWN || eventType == EventType.KEY_UP) {
            CallNative.Input.onKeyEvent(eventType, uniKeyCode, keyCode)
        }
    }

    fun onKeyDown(event: KeyEvent): Boolean {
        CallNative.Input.onKeyEvent(EventType.KEY_DOWN, event.unicodeChar, event.keyCode)
        // Returning true tells the caller that the event was consumed.
        return true
    }

    fun onKeyUp(event: KeyEvent): Boolean {
        CallNative.Input.onKeyEvent(EventType.KEY_UP, event.unicodeChar, event.keyCode)
        return true
    }

    fun onTouchEvent(event: MotionEvent) {
        // Every pointer gets its own call with the same actionMasked, so a pointer-up for one
        // finger is also sent with the fingers still down. Coordinates are truncated to whole
        // pixels.
        for (i in 0 until event.pointerCount) {
            CallNative.Input.onTouchEvent(event.getPointerId(i) , event.actionMasked , event.getX(i).toInt() , event.getY(i).toInt())
        }
    }

    fun lockForceInput() {
        // Blocks until the lock is free. The lock is reentrant, so each lock call needs one
        // matching unlockForceInput on the same thread, and unlocking from another thread throws
        // IllegalMonitorStateException.
        forcedMutex.lock()
    }

    fun unlockForceInput() {
        forcedMutex.unlock()
    }
}
