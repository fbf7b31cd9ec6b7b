/*
 * Checks NetworkAvailabilityManager. Internet availability comes from the active network's
 * capabilities. Callbacks are registered only while the activity is resumed. onAvailable and
 * onLost are forwarded to the engine and to observers, and events for other networks are filtered.
 * A second test checks that NetworkAvailabilityObserversList notifies by priority and ignores a
 * duplicate add. Recorder observers append to the shared seen list together with the manager's
 * flag at that moment.
 */
package com.quanevo.bfg.placeholder.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

class NetworkTest : AppHost() {
    /**
     * The getter fetches the service on every use.
     */
    private val cm get() = App.app.getSystemService(ConnectivityManager::class.java)!!
    private val seen = mutableListOf<String>()

    /**
     * Inner so it can append to seen. It records the observer's name and the app manager's
     * internetAvailable at the moment of each call.
     */
    private inner class Recorder(val name: String) : NetworkAvailabilityObserver {
        override var observerPriority = NetworkAvailabilityObserver.Priority.STANDARD
        override fun onAddInObserversList() {}
        override fun onAvailable() { seen += "$name available ${App.app.networkManager.internetAvailable}" }
        override fun onLost() { seen += "$name lost ${App.app.networkManager.internetAvailable}" }
        override fun onCapabilitiesChanged() { seen += "$name caps" }
        override fun onBlockedStatusChanged() {}
        override fun onLinkPropertiesChanged() {}
        override fun onLosing() {}
        override fun onUnavailable() {}
    }

    /**
     * A new instance has no capabilities, so INTERNET is present only when asked for.
     */
    private fun caps(internet: Boolean) = ShadowNetworkCapabilities.newInstance().also {
        if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @Test
    fun networkChangesReachObserversAndEngineWhileResumed() {
        val manager = App.app.networkManager
        assertFalse(manager.internetAvailable) // Robolectric's active network has no INTERNET
        assertFalse("NetworkConnection.onAvailable()" in engineCalls())
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps(true))
        // A fresh manager reads the capabilities in onAppCreate, so it sees INTERNET. The app's
        // manager, created earlier, still reports false.
        assertTrue(NetworkAvailabilityManager(App.app).apply { onAppCreate() }.internetAvailable)

        launch()
        // After pause and stop the callback is unregistered. idle(1000) lets delayed work run
        // first.
        controller!!.pause().stop(); idle(1000)
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
        controller!!.start().resume(); idle()
        // On resume the manager itself is registered as the network callback.
        assertTrue(manager in shadowOf(cm).networkCallbacks)
        manager.addInternetAvailabilityObserver(Recorder("a"))
        manager.addInternetAvailabilityObserver(Recorder("b"))
        val before = engineCalls().size
        manager.onAvailable(cm.activeNetwork!!)
        // Observers still hear lost, with the flag true, but the engine receives no onLost for
        // this network.
        manager.onLost(ShadowNetwork.newInstance(7)) // another network lost, the active one stays
        assertTrue(manager.internetAvailable)
        manager.onLost(cm.activeNetwork!!)
        assertEquals(listOf("NetworkConnection.onAvailable()", "NetworkConnection.onLost()"),
            engineCalls().drop(before).filter { it.startsWith("NetworkConnection") })
        // Capabilities from a non-active network do not restore the flag. Only the active
        // network's capabilities do, and one caps notice per observer is expected across both
        // calls.
        manager.onCapabilitiesChanged(ShadowNetwork.newInstance(7), caps(true))
        assertFalse(manager.internetAvailable)
        manager.onCapabilitiesChanged(cm.activeNetwork!!, caps(true))
        assertTrue(manager.internetAvailable)
        assertEquals(listOf("a available true", "b available true", "a lost true", "b lost true", "a lost false", "b lost false", "a caps", "b caps"), seen)
    }

    @Test
    fun observersAreToldInPriorityOrderOnce() {
        val list = NetworkAvailabilityObserversList()
        val low = Recorder("low"); val high = Recorder("high"); val std = Recorder("std")
        list.addObserver(low, NetworkAvailabilityObserver.Priority.LOW)
        list.addObserver(std)
        list.addObserver(high, NetworkAvailabilityObserver.Priority.HIGH)
        // The second add of std has no effect: it is notified once per event.
        list.addObserver(std)
        // Observers are notified high first, then standard, then low, regardless of the order they
        // were added.
        list.onAvailable()
        list.removeObserver(low)
        list.onLost()
        // The flags read false because this test never gives the app's manager internet.
        assertEquals(listOf("high available false", "std available false", "low available false", "high lost false", "std lost false"), seen)
    }
}
