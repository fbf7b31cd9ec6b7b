/*
 * Declares pushMessage overloads for an id with zero, one or two strings.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

interface NativeMessageListener {
    fun pushMessage(id: Int)
    fun pushMessage(id: Int, string: String)
    fun pushMessage(id: Int, string1: String, string2: String)
}
