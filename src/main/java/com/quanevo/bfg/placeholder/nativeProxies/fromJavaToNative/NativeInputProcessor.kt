/*
 * Buffers input events from any thread and replays them to native code in one batch. add appends
 * under a ReentrantLock. processInputEvents takes the same lock, forwards each queued event
 * through CallNative.Input according to its type, then empties the list. Because the native calls
 * run while the lock is held, a thread calling add waits until the whole batch has been sent.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

import android.util.Log
import com.quanevo.bfg.placeholder.input.GameInputProcessor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object NativeInputProcessor {
    private val activeInputEvents = ArrayList<GameInputProcessor.InputEvent>()
    private val mutex = ReentrantLock()

    fun processInputEvents() {
        try {
            mutex.withLock {
                activeInputEvents.forEach {
                    // Each branch casts according to the type tag, so the tag must match the
                    // event's class; a mismatch throws ClassCastException, which the outer catch
                    // logs.
                    when (it.type) {
                        GameInputProcessor.InputEventType.SINGLE_TOUCH -> {
                            val event = (it as GameInputProcessor.InputTouchEvent)
                            CallNative.Input.onTouchEvent(
                                event.id,
                                event.action,
                                event.start.x,
                                event.start.y,
                                event.pos.x,
                                event.pos.y
                            )
                        }

                        GameInputProcessor.InputEventType.MULTI_TOUCH -> {
                            val event = (it as GameInputProcessor.InputMultiTouchEvent)
                            CallNative.Input.onMultitouchEvent(
                                event.pointer0_start.x,
                                event.pointer0_start.y,
                                event.pointer0_pos.x,
                                event.pointer0_pos.y,
                                event.pointer1_start.x,
                                event.pointer1_start.y,
                                event.pointer1_pos.x,
                                event.pointer1_pos.y
                            )
                        }

                        GameInputProcessor.InputEventType.KEY_PRESSED -> {
                            val event = (it as GameInputProcessor.InputKeyEvent)
                            CallNative.Input.onKeyEvent(
                                event.action,
                                event.uniKeyCode,
                                event.keyCode
                            )
                        }
                    }
                }
                // Clearing only after the loop means a throw part way through skips it, so the
                // whole list, including events already sent, stays queued for the next call.
                activeInputEvents.clear()
            }
        } catch (e: Exception) {
            Log.e("App", "Exception: ${Log.getStackTraceString(e)}")
        }
    }

    /**
     * Only enqueues; nothing reaches native code until processInputEvents runs.
     */
    internal fun add(event: GameInputProcessor.InputEvent) {
        try {
            mutex.withLock {
                activeInputEvents.add(event)
            }
        } catch (e: Exception) {
            Log.e("App", "Exception: ${Log.getStackTraceString(e)}")
        }
    }
}
