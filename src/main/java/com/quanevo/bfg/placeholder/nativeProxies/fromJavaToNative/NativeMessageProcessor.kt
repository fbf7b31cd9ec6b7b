/*
 * Offers two paths to native code. pushMessage with a NativeMessage queues it under a lock until
 * processMessages sends and clears the whole batch. The three listener overloads instead call
 * CallNative.Message.send at once on the caller's thread, bypassing the queue.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object NativeMessageProcessor : NativeMessageListener {
    private val logTag = this.javaClass.simpleName

    private val messages = ArrayList<NativeMessage>()
    private val mutex = ReentrantLock()

    fun processMessages() {
        try {
            mutex.withLock {
                messages.forEach {
                    // The argument count picks the send overload; a message with more than two
                    // arguments matches no branch and is dropped when the list is cleared.
                    when(it.args.size) {
                        0 -> CallNative.Message.send(it.id)
                        1 -> CallNative.Message.send(it.id, it.args[0])
                        2 -> CallNative.Message.send(it.id, it.args[0], it.args[1])
                    }
                }
                messages.clear()
            }
        } catch (e: Exception) {
            Log.e(logTag, "Exception: ${Log.getStackTraceString(e)}")
        }
    }

    fun pushMessage(message: NativeMessage) {
        try {
            mutex.withLock {
                messages.add(message)
            }
        } catch (e: Exception) {
            Log.e("App", "Exception: ${Log.getStackTraceString(e)}")
        }
    }

    override fun pushMessage(id: Int) {
        CallNative.Message.send(id)
    }

    override fun pushMessage(id: Int, string: String) {
        CallNative.Message.send(id, string)
    }

    override fun pushMessage(id: Int, string1: String, string2: String) {
        CallNative.Message.send(id, string1, string2)
    }
}
