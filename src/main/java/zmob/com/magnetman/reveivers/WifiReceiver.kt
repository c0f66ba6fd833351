/*
 * Turns system connectivity broadcasts into Wi-Fi on/off commands for XLThunderService. The
 * receiver has to be registered with the companion filter, which matches only CONNECTIVITY_ACTION.
 * onReceive then drops any change that is not about a Wi-Fi network. Otherwise it sends the
 * service ACTION_WIFI_ENABLED or ACTION_WIFI_DISABLED, depending on whether that network is
 * connected.
 */
package zmob.com.magnetman.reveivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import zmob.com.magnetman.services.XLThunderService

class WifiReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = WifiReceiver::class.java.toString()
        val ACTION_WIFI_ENABLED = "zmob.com.broswermovie.reveivers.WifiReceiver.ACTION_WIFI_ENABLED"
        val ACTION_WIFI_DISABLED = "zmob.com.broswermovie.reveivers.WifiReceiver.ACTION_WIFI_DISABLED"


        /**
         * Every read of this property builds a new IntentFilter.
         */
        val filter: IntentFilter
            get() {

                val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                return filter
            }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val netInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)

            // Broadcasts with no network info, or about mobile or other network types, start
            // nothing.
            if (netInfo == null || netInfo.type != ConnectivityManager.TYPE_WIFI) {
                return
            }

            val newIntent = Intent(context.applicationContext, XLThunderService::class.java)
            if (netInfo.isConnected) {
                newIntent.action = ACTION_WIFI_ENABLED
            } else {
                newIntent.action = ACTION_WIFI_DISABLED
            }

            context.startService(newIntent)

        }
    }
}
