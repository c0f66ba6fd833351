package zmob.com.magnetman.reveivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import zmob.com.magnetman.services.XLThunderService

/**
 * Relays the battery and power broadcasts to XLThunderService with the same action, so the
 * service can pause downloads when charging-only is on and the battery runs low.
 */
class PowerReceiver : BroadcastReceiver() {
    companion object {
        /**
         * This is a getter, so each read builds a new filter.
         */
        val filter: IntentFilter
            get() {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_BATTERY_LOW)
                filter.addAction(Intent.ACTION_BATTERY_CHANGED)
                filter.addAction(Intent.ACTION_POWER_CONNECTED)
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
                return filter
            }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val newIntent = Intent(context.applicationContext, XLThunderService::class.java)
        newIntent.action = action
        context.startService(newIntent)
    }
}
