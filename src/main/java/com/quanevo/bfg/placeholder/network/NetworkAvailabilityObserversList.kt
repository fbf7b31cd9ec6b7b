package com.quanevo.bfg.placeholder.network

import android.util.Log

/**
 * A class that implements the NetworkAvailabilityListener interface.
 * It contains a list of NetworkAvailabilityObservers and calls their corresponding functions
 * when the network availability changes.
 */

class NetworkAvailabilityObserversList: NetworkAvailabilityListener {

    private val LOG_TAG = this.javaClass.simpleName

    /**
     * Kept sorted by priority. Adding or removing an observer from inside a dispatch loop below
     * throws ConcurrentModificationException.
     */
    private val observers = mutableListOf<NetworkAvailabilityObserver>()

    // Implementation of the NetworkAvailabilityListener interface
    override fun onAvailable() {
        observers.forEach { it.onAvailable() }
    }

    override fun onBlockedStatusChanged() {
        observers.forEach { it.onBlockedStatusChanged() }
    }

    override fun onCapabilitiesChanged() {
        observers.forEach { it.onCapabilitiesChanged() }
    }

    override fun onLinkPropertiesChanged() {
        observers.forEach { it.onLinkPropertiesChanged() }
    }

    override fun onLosing() {
        observers.forEach { it.onLosing() }
    }

    override fun onLost() {
        observers.forEach { it.onLost() }
    }

    override fun onUnavailable() {
        observers.forEach { it.onUnavailable() }
    }

    // Add an observer to the list with a specified priority level
    fun addObserver(
        observer: NetworkAvailabilityObserver,
        priority: NetworkAvailabilityObserver.Priority = NetworkAvailabilityObserver.Priority.STANDARD
    ) {
        // Set the observer's priority level
        observer.observerPriority = priority

        // Check if the observer has already been added
        if (observers.contains(observer)) {
            // Duplicates are found with equals(), so one observer is never listed or told
            // onAddInObserversList twice.
            Log.i(LOG_TAG, "adding duplicate observer")
            observers.sortBy { it.observerPriority }
            return
        }

        // Add the observer to the list
        observers.add(observer)

        // Notify the observer that it has been added to the observers list
        observer.onAddInObserversList()

        // Sort the list of observers based on their priority so
        // higher-priority observers are notified first.
        if (observers.size > 1)
            // sortBy is stable: HIGH comes before STANDARD before LOW by enum ordinal, and equal
            // priorities keep insertion order.
            observers.sortBy { it.observerPriority }
    }

    // Remove an observer from the list
    fun removeObserver(observer: NetworkAvailabilityObserver) {
        // Removing an observer that is not in the list changes nothing.
        observers.remove(observer)
    }
}
