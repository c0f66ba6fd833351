/*
 * Stores app settings through Tray's TrayPreferences under a module name and version, and holds
 * default setting values in the nested Default object.
 */
package zmob.com.magnetman.data.setting

import android.content.Context

import net.grandcentrix.tray.TrayPreferences

import zmob.com.magnetman.other.Utils.StorgeUtils

class SettingsManager : TrayPreferences {

    constructor(context: Context, module: String, version: Int) : super(context, module, version)
    /**
     * The one-argument constructor uses the companion's module name and version, so every instance
     * built this way opens the same preferences module.
     */
    constructor(context: Context) : this(context, SettingsManager.MODULE_NAME, SettingsManager.VERSION)

    companion object {

        var MODULE_NAME = "settings"
            private set
        var VERSION = 1
            private set

        val default = Default

        object Default {
            val isInitIntroScreen = false
            val onlyCharging = true
            val wifiOnly = true
            val downloadCount = 3
            /**
             * 50 * 1024 * 1024 is computed as Int, 52,428,800, which fits before it is stored as
             * Long.
             */
            val prepareSize: Long = 50 * 1024 * 1024
            val removeFilesAfterStop = true
            fun getCacheDir(context: Context): String {
                return StorgeUtils.getDefaultDownloadPath()
            }
        }

    }


}
