/*
 * Reports whether the active network offers internet and names the kinds of connection failure.
 */
package ellevex.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // With no active network the capabilities are null and the result is false; the INTERNET
        // capability means the network claims internet access, not that access is validated.
        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    enum class ConnectionError {
        NO_CONNECTION,
        CONNECTION_TIMEOUT,
        SERVER_UNREACHABLE,
    }
}
