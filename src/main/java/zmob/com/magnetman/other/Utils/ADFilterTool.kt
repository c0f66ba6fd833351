/*
 * Fetches a rule file over HTTP with OkHttp, pulls the domains out of its reject rules, and checks
 * a URL against such a list by substring.
 */
package zmob.com.magnetman.other.Utils

import java.util.ArrayList
import java.util.regex.Pattern

import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object ADFilterTool {
    var ADBLOACK_URL = "https://adblock-rules.example/Shadowrocket-ADBlock-Rules/master/sr_adb.conf"
    var CNIP_AD_URL = "https://adblock-rules.example/Shadowrocket-ADBlock-Rules/master/sr_cnip_ad.conf"

    fun hasAdInlist(url: String, list: List<String>): Boolean {
        for (entry in list) {
            // This is a plain substring match, so an entry such as ads.example also matches a URL
            // containing ads.example.net.
            if(url.contains(entry))
                return true
        }
        return false
    }

    fun getAdBlockFile(url: String, callback: Callback) {
        var client = OkHttpClient()
        var request = Request.Builder()
            .url(url)
            .build()
        // enqueue returns at once, and OkHttp calls the callback on its own thread, not the
        // caller's.
        client.newCall(request).enqueue(callback)
    }

    fun adaterBlockFile(html:String):List<String> {
        var adList = ArrayList<String>()
        // Group 2 is the domain, so DOMAIN-SUFFIX,ads.example,Reject yields ads.example. The dot
        // does not cross newlines, so each rule matches within its own line.
        val pattern = Pattern.compile("(DOMAIN-SUFFIX,)(.*.)(,Reject)")
        val matcher = pattern.matcher(html)
        while (matcher.find()) {
            val whole = matcher.group(0)
            println(whole)
            adList.add(matcher.group(2))
        }
        return adList
    }
}
