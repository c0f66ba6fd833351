/*
 * Gathers stateless helpers that format byte sizes and speeds and that query Wi-Fi and
 * connectivity through Android system services. The size and speed formatters pick the largest
 * 1024-based unit that does not exceed the value. getIpAddress reads the Wi-Fi IP and relies on
 * convertIpAddress to put its bytes in order.
 */
package zmob.com.magnetman.other.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.InetAddress
import java.net.UnknownHostException
import java.text.DecimalFormat

object NetworkUtils {

    fun convertFileSize(size: Long): String {
        val kb: Long = 1024
        val mb = kb * 1024
        val gb = mb * 1024
        if (size >= gb) {
            return String.format("%.1f GB", size.toFloat() / gb)
        } else if (size >= mb) {
            val f = size.toFloat() / mb
            // Above 100 the decimal is dropped, so 150 MiB prints "150 MB" while 1.5 MiB prints
            // "1.5 MB"; String.format uses the default locale, so the decimal separator can
            // differ.
            return String.format(if (f > 100) "%.0f MB" else "%.1f MB", f)
        } else if (size >= kb) {
            val f = size.toFloat() / kb
            return String.format(if (f > 100) "%.0f KB" else "%.1f KB", f)
        } else
            return String.format("%d B", size)
    }

    fun formatFloat(value: Float, fracDigits: Int): String {
        val df = DecimalFormat()
        // Only the fraction is capped, and DecimalFormat keeps its default-locale grouping, so
        // 1234.567f with 2 digits gives "1,234.57" in an English locale.
        df.maximumFractionDigits = fracDigits
        return df.format(value)
    }

    fun convertSpeed(size: Long): String {
        val kb: Long = 1024
        val mb = kb * 1024
        val gb = mb * 1024
        if (size >= gb) {
            return String.format("%.1f GB/S", size.toFloat() / gb)
        } else if (size >= mb) {
            val f = size.toFloat() / mb
            return String.format(if (f > 100) "%.0f MB/S" else "%.1f MB/S", f)
        } else if (size >= kb) {
            val f = size.toFloat() / kb
            return String.format(if (f > 100) "%.0f KB/S" else "%.1f KB/S", f)
        } else
            return String.format("%d B/S", size)
    }


    fun isWifiEnabled(context: Context): Boolean {
        val wifiManager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    /**
     * 判断手机是否有可用网络
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context
                .applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network counts as unavailable.
        return if (activeNetworkInfo != null) {
            activeNetworkInfo.isAvailable
        } else {
            false
        }
    }

    @Throws(UnknownHostException::class)
    fun getIpAddress(context: Context): InetAddress? {
        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = manager.connectionInfo
        val ipAddress = info.ipAddress
        // An ipAddress of 0 is treated as no address, and the method returns null.
        if (ipAddress != 0) {
            return InetAddress.getByAddress(convertIpAddress(ipAddress))
        }
        return null
    }

    // WifiInfo 返回的 IP 是小端序的 int，低字节在前
    private fun convertIpAddress(ip: Int): ByteArray {
        // For example, 0x0101A8C0 yields the bytes C0, A8, 01, 01, which is 192.168.1.1.
        return byteArrayOf((ip and 0xFF).toByte(), (ip shr 8 and 0xFF).toByte(),
                (ip shr 16 and 0xFF).toByte(), (ip shr 24 and 0xFF).toByte())
    }
}
