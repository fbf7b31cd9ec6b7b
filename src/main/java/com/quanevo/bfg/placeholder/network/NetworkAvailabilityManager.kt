package com.quanevo.bfg.placeholder.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.quanevo.bfg.placeholder.AppLifecycleObserver
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative
import kotlinx.coroutines.CompletableDeferred

/**
 * A class that informs observers when the internet becomes available or unavailable.
 *
 * @param context The application context.
 */
class NetworkAvailabilityManager(context: Context): ConnectivityManager.NetworkCallback(),
    AppLifecycleObserver {

    /**
     * LOG_TAG is shared by all instances and assigned in init, so only instance methods may read
     * it.
     */
    companion object Static {
        private lateinit var LOG_TAG: String
    }

    private val connectivityManager: ConnectivityManager
        = context.getSystemService(ConnectivityManager::class.java)
    /**
     * The transport types are alternatives: a network matches if it has internet capability over
     * either Wi-Fi or cellular.
     */
    private val filter: NetworkRequest = buildInternetAvailabilityFilter()
    /**
     * False until onAppCreate reads the active network or a callback reports a matching network.
     */
    var internetAvailable: Boolean = false
        private set
    val deferredUntilConnected = CompletableDeferred<Unit>()

    override fun onAppConfigurationChanged() {}
    override fun onAppCreate() {
        // With no active network, getNetworkCapabilities returns null and the flag keeps its
        // previous value.
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.let {
            internetAvailable = it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        if (internetAvailable) CallNative.NetworkConnection.onAvailable()
    }
    override fun onAppDestroy() {}
    override fun onAppLowMemory() {}
    override fun onAppResume() {
        // Must stay paired with onAppPause. Registering the same callback twice, or unregistering
        // one that is not registered, throws IllegalArgumentException. While paused no callbacks
        // arrive, so internetAvailable may be stale.
        connectivityManager.registerNetworkCallback(filter, this)
    }
    override fun onAppStart() {}
    override fun onAppStop() {}
    override fun onAppTrimMemory() {}
    override fun onAppPause() {
        connectivityManager.unregisterNetworkCallback(this)
    }


    private val networkObservers = NetworkAvailabilityObserversList()

    init {
        LOG_TAG = this.javaClass.simpleName
    }

    /**
     * Called when the network becomes available.
     */
    override fun onAvailable(network: Network) {
        Log.v(LOG_TAG, "Inside onAvailable")
        // Set before observers and native code are notified, so they read the new value.
        internetAvailable = true
        super.onAvailable(network)

        networkObservers.onAvailable()

        CallNative.NetworkConnection.onAvailable()

        Log.v(LOG_TAG, "Leave onAvailable")
    }

    /**
     * Called when the network's blocked status changes.
     *
     * @param network The network.
     * @param blocked Whether the network is blocked.
     */
    override fun onBlockedStatusChanged(
        network: Network,
        blocked: Boolean
    ) {
        Log.v(LOG_TAG, "Inside onBlockedStatusChanged")
        super.onBlockedStatusChanged(network, blocked)

        networkObservers.onBlockedStatusChanged()

        Log.v(LOG_TAG, "Leave onBlockedStatusChanged")
    }

    /**
     * Called when the network's capabilities change.
     *
     * @param network The network.
     * @param networkCapabilities The new network capabilities.
     */
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        Log.v(LOG_TAG, "Inside onCapabilitiesChanged")
        super.onCapabilitiesChanged(network, networkCapabilities)

        // Callbacks arrive for every matching network, such as Wi-Fi and cellular at once; only
        // the active one may change the flag.
        if (network == connectivityManager.activeNetwork) {
            internetAvailable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

            networkObservers.onCapabilitiesChanged()
        }
        Log.v(LOG_TAG, "Leave onCapabilitiesChanged")
    }

    /**
     * Called when the network's link properties change.
     *
     * @param network The network.
     * @param linkProperties The new link properties.
     */
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        Log.v(LOG_TAG, "Inside onLinkPropertiesChanged")
        super.onLinkPropertiesChanged(network, linkProperties)

        networkObservers.onLinkPropertiesChanged()
        Log.v(LOG_TAG, "Leave onLinkPropertiesChanged")
    }

    /**
     * Called when the network is losing connectivity.
     *
     * @param network The network.
     * @param maxMsToLive The maximum time in milliseconds that the network is expected to be available.
     */
    override fun onLosing(network: Network, maxMsToLive: Int) {
        Log.v(LOG_TAG, "Inside onLosing")
        super.onLosing(network, maxMsToLive)

        networkObservers.onLosing()

        Log.v(LOG_TAG, "Leave onLosing")
    }

    /**
     * Called when the network is lost.
     *
     * @param network The network.
     */
    override fun onLost(network: Network) {
        Log.v(LOG_TAG, "Inside onLost")
        // Set before observers and native code run, so both see the new state: another matching
        // network, such as cellular when Wi-Fi is lost, may still be the active one.
        internetAvailable = connectivityManager.activeNetwork != network && connectivityManager
            .getNetworkCapabilities(connectivityManager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        super.onLost(network)

        networkObservers.onLost()

        if (!internetAvailable) CallNative.NetworkConnection.onLost()
        Log.v(LOG_TAG, "Leave onLost")
    }

    /**
     * Called when the network is unavailable.
     */
    override fun onUnavailable() {
        Log.v(LOG_TAG, "Inside onUnavailable")
        super.onUnavailable()

        networkObservers.onUnavailable()
        Log.v(LOG_TAG, "Leave onUnavailable")
    }

    /**
     * Adds an internet availability observer.
     *
     * @param observer The observer to add.
     */
    fun addInternetAvailabilityObserver(observer: NetworkAvailabilityObserver) {
        // The observer is registered at STANDARD priority because no priority is passed.
        networkObservers.addObserver(observer)
    }

    /**
     * Removes an internet availability observer.
     *
     * @param observer The observer to remove.
     */
    fun removeInternetAvailabilityObserver(observer: NetworkAvailabilityObserver) {
        networkObservers.removeObserver(observer)
    }

    /**
     * Builds a filter for network availability changes.
     *
     * @return The filter.
     */
    private fun buildInternetAvailabilityFilter(): NetworkRequest {
        return NetworkRequest.Builder().run {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            build()
        }
    }

}
