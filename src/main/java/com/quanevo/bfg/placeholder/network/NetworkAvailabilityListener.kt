/*
 * Network event callbacks without arguments, which an observers list passes on to each registered
 * observer.
 */
package com.quanevo.bfg.placeholder.network

interface NetworkAvailabilityListener {
    fun onAvailable()
    fun onBlockedStatusChanged()
    fun onCapabilitiesChanged()
    fun onLinkPropertiesChanged()
    fun onLosing()
    /**
     * Observers receive this even when another active network still provides internet.
     */
    fun onLost()
    fun onUnavailable()
}
