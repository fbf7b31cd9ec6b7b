/*
 * Tracks unmet conditions as bit flags in one Int: each condition passed to the constructor starts
 * unmet, lose marks a condition unmet and reach marks it met.
 */
package com.quanevo.bfg.placeholder.helpers

import java.util.Enumeration

class ConditionalBoolean (conditions: Enumeration<Int>) {
    private var value = 0

    init {
        conditions.iterator().forEach { condition ->
            add(condition)
        }
    }

    fun isReached(condition: Int): Boolean {
        return !has(condition)
    }

    /** add condition if not setup.
     * @return true if successfully add, false if already added */
    fun lose(condition: Int): Boolean {
        return if (has(condition)) {
            false
        } else {
            add(condition)
            true
        }
    }

    /** remove condition if setup.
     * @return true if successfully removed, false if not set */
    fun reach(condition: Int): Boolean {
        return if (!has(condition)) {
            false
        } else {
            remove(condition)
            true
        }
    }

    private fun add(condition: Int) {
        value = value or condition
    }

    /**
     * True only when every bit of condition is set, so a multi-bit condition counts as unmet while
     * any of its bits is set. Condition 0 always counts as set, which makes isReached(0) false.
     */
    private fun has(condition: Int): Boolean {
        return (value and condition) == condition
    }

    private fun remove(condition: Int) {
        // xor clears exactly the condition's bits because reach calls it only when all of them are
        // set: value 5 (conditions 1 and 4) becomes 1 after reach(4).
        value = value xor condition
    }
}
