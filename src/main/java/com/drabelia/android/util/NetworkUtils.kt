/*
 * Reports whether the device's active network is Wi-Fi, cellular or either, by reading that
 * network's transport capabilities from ConnectivityManager. Every public check returns false when
 * the service, the active network or its capabilities are missing.
 */
package com.drabelia.android.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class NetworkUtils(context: Context) {
    /**
     * The safe cast leaves this null if the service is unavailable, and each query then reports
     * not connected.
     */
    private val connectivityManager: ConnectivityManager? = 
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun isConnected(): Boolean {
        return isConnectedPostMarshmallow()
    }

    /**
     * Connection is judged by transport type alone, so an active network on any other transport,
     * such as Ethernet, counts as not connected.
     */
    private fun isConnectedPostMarshmallow(): Boolean {
        // The return inside the nested lets exits the whole method, so reaching the last line
        // means one of the lookups came back null.
        connectivityManager?.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                return hasAnyTransport(capabilities)
            }
        }
        return false
    }

    private fun isConnectedPreMarshmallow(): Boolean {
        @Suppress("DEPRECATION")
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    private fun hasAnyTransport(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    fun isConnectedToWifi(): Boolean {
        connectivityManager?.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            }
        }
        return false
    }

    fun isConnectedToMobileData(): Boolean {
        connectivityManager?.activeNetwork?.let { network ->
            connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }
        return false
    }
}
