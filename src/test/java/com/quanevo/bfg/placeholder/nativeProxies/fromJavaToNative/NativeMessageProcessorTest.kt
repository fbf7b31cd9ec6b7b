/*
 * Checks that messages pushed to NativeMessageProcessor outside the engine thread wait in a queue
 * until processMessages runs, while a push made on the engine thread is sent at once.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test

class NativeMessageProcessorTest : AppHost() {
    private fun sent() = engineCalls().filter { it.startsWith("Message.send(7") }

    @Test fun queuedThenSentOnceDirectAtOnce() {
        launch()
        // Message 7000+n carries n arguments, a0 up to a(n-1).
        for (n in 0..3) NativeMessageProcessor.pushMessage(NativeMessage(7000 + n).apply { repeat(n) { args.add("a$it") } })
        engine { NativeMessageProcessor.pushMessage(7100, "x", "y") }
        assertEquals(listOf("Message.send(7100, x, y)"), sent())
        // The second call finds the queue empty, so the queued messages appear once each, after
        // the direct one.
        engine { NativeMessageProcessor.processMessages(); NativeMessageProcessor.processMessages() }
        assertEquals(listOf("Message.send(7100, x, y)", "Message.send(7000)", "Message.send(7001, a0)", "Message.send(7002, a0, a1)"), sent())
    }
}
