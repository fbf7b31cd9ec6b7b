package com.quanevo.bfg.placeholder.network

/**
 * An interface for observers that want to be notified when network availability changes.
 */

interface NetworkAvailabilityObserver: NetworkAvailabilityListener {

    /**
     * Enum order drives sorting, so HIGH observers are notified first and LOW last.
     */
    var observerPriority: Priority

    fun onAddInObserversList()

    enum class Priority{
        HIGH, STANDARD, LOW
    }

}
