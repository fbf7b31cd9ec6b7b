/*
 * An ActivityListener with a priority that sets its place in ActivityObserversList.
 */
package com.quanevo.bfg.placeholder.helpers

interface ActivityObserver: ActivityListener {
    var activityObserverPriority: Priority

    enum class Priority {
        HIGH,
        STANDARD,
        LOW
    }

    fun onAddInObserversList()

}
