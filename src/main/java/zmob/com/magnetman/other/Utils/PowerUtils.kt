package zmob.com.magnetman.other.Utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Battery state read from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
class PowerUtils {
    companion object {
        /**
         * At or below this percentage the battery counts as low, the level at which the system
         * sends ACTION_BATTERY_LOW.
         */
        private const val LOW_BATTERY_PERCENT = 15

        private fun batteryStatus(context: Context): Intent? {
            return context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }

        /**
         * Charging or full while plugged in; false when the state is unknown.
         */
        fun isBatteryCharging(context: Context): Boolean {
            val status = batteryStatus(context) ?: return false
            val state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            return state == BatteryManager.BATTERY_STATUS_CHARGING
                    || state == BatteryManager.BATTERY_STATUS_FULL
                    || status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        }

        /**
         * False when the level is unknown.
         */
        fun isBatteryLow(context: Context): Boolean {
            val status = batteryStatus(context) ?: return false
            val level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level < 0 || scale <= 0) {
                return false
            }
            return level * 100 / scale <= LOW_BATTERY_PERCENT
        }
    }
}
