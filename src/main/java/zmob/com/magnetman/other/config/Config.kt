/*
 * Holds app-wide constants in a companion object: the API base URL, the update-check URL built
 * from it, cache and asset paths, numeric limits, and two Glide request options that share a
 * placeholder, have no animation and use automatic disk caching.
 */
package zmob.com.magnetman.other.config

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import zmob.com.magnetman.R

class Config {

    companion object {

        //配置网络api (the system property api.server.url points a run at another server)

        val API_SERVER_URL: String = System.getProperty("api.server.url", "http://api.app-server.example:3000/")

        val APP_CACAHE_DIRNAME: String = "/webcache"

        val ERROR_WWW: String = "file:///android_asset/html/index.html"

        val FORCE_UPDATE_SEARCH_TIPS_HOURS: Int = 168 //7天 强制更新有提示


        val HOME_PAGE_COUNT: Int = 42


        val ICO_URL: String = System.getProperty("ico.url", "http://statics.dnspod.cn/proxy_favicon/_/favicon?domain=")
        /**
         * Computed in Long, so 2 GiB (2147483648 bytes) does not overflow Int.
         */
        val TEMP_DIR_SIZE_LIMIT: Long = 1024L * 1024L * 1024L * 2L //2G
        //新版本检测
        val UPDATE_URL: String = API_SERVER_URL + "appupdate/check/magnettv"
        var GLIDE_OPTIONS = RequestOptions()
                .placeholder(R.color.colorAccent)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        val PHOHO_OPTIONS = RequestOptions()
                .placeholder(R.color.colorAccent)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }
}
