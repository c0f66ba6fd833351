/*
 * Builds the settings screen. The layout is inflated, then setupUI reads each stored preference
 * through SettingsManager, shows it on its row, and wires click handlers that write changes
 * straight back under the same keys. The download-directory row goes out to DirSelectActivity, and
 * onActivityResult stores and shows the path it returns. The other rows open dialogs, a share
 * chooser, a market page, an email composer or the space manager screen. onStart binds
 * XLThunderService and onStop unbinds it, while the connection callbacks keep the service
 * reference and a bound flag, and analytics page tracking runs from onResume to onPause.
 */
package zmob.com.magnetman.ui.setting

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent
import com.vector.update_app_kotlin.Callback
import com.vector.update_app_kotlin.updateApp

import kotlinx.android.synthetic.main.fragment_setting.*

import zmob.com.magnetman.R
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.data.utils.AppExecutors
import zmob.com.magnetman.other.config.Config
import zmob.com.magnetman.other.http.UpdateAppHttpUtil
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.picker.DirSelectActivity
import zmob.com.magnetman.ui.storage.SpaceManagerActivity

class SettingFragment : Fragment() {
    private var mAppExecutors: AppExecutors? = null

    private lateinit var settingsManager: SettingsManager

    /**
     * Preference keys are resolved from string resources in setupUI, so reading any of them before
     * onViewCreated runs throws the lateinit exception.
     */
    private lateinit var DOWNLOAD_COUNT_KEY: String
    private lateinit var WIFI_ONLY_KEY: String
    private lateinit var LOW_CHARGE_KEY: String
    private lateinit var CACHE_DIR_KEY: String
    private lateinit var PREPARE_SIZE_KEY: String
    private lateinit var REMOVE_AFTER_STOP_KEY: String

    /**
     * In-memory copy of the concurrent download count; the stepper buttons change it, clamp it to
     * MIN..MAX and persist it.
     */
    private var currentDownloadCount: Int = 0
    private var loadingDialog: MaterialDialog? = null

    /**
     * Becomes true once onServiceConnected delivers the local binder and false again on
     * onServiceDisconnected; onStop does not reset it.
     */
    var mBound: Boolean = false
    private var service: XLThunderService? = null
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName,
                                        bind: IBinder) {
            // The cast assumes the binder comes from the in-process XLThunderService; a binder of
            // any other type would throw ClassCastException here.
            val binder = bind as XLThunderService.LocalBinder
            service = binder.getService()
            mBound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBound = false
        }
    }


    /**
     * Bounds for the stepper: with 1 showing, decrement gives 0, which clamps back to 1; with 5
     * showing, increment gives 6, which clamps to 5.
     */
    private val MIN_DOWNLOAD_TASK_COUNT = 1
    private val MAX_DOWNLOAD_TASK_COUNT = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI uses the synthetic view properties, which resolve only once the view exists, so
        // it runs here rather than in onCreate.
        mAppExecutors = AppExecutors()
        setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause so the recorded page duration covers the time the
        // fragment is visible.
        MobclickAgent.onPageStart("SettingFragment")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SettingFragment")

    }

    private fun setupUI() {
        back_btn.setOnClickListener {
            requireActivity().finish()
        }

        // settingsManager and the keys must be set before any read below, and every click listener
        // reuses them later.
        settingsManager = SettingsManager(requireContext())

        DOWNLOAD_COUNT_KEY = getString(R.string.pref_key_download_count)
        WIFI_ONLY_KEY = getString(R.string.pref_key_wifi_only)
        LOW_CHARGE_KEY = getString(R.string.pref_key_low_battery)
        CACHE_DIR_KEY = getString(R.string.pref_key_cache_dir)
        PREPARE_SIZE_KEY = getString(R.string.pref_key_prepare_size)
        REMOVE_AFTER_STOP_KEY = getString(R.string.pref_key_remove_files_after_stop)

        // Falls back to SettingsManager.default when nothing is stored yet; the stored value
        // itself is not clamped, so it is shown exactly as read.
        currentDownloadCount = settingsManager.getInt(DOWNLOAD_COUNT_KEY, SettingsManager.default.downloadCount)
        display.text = "" + currentDownloadCount
        decrement.setOnClickListener {
            // Decrement, clamp at the minimum, persist, then refresh the label; the value is saved
            // even when the clamp leaves it unchanged.
            currentDownloadCount--;
            if (currentDownloadCount < MIN_DOWNLOAD_TASK_COUNT) {
                currentDownloadCount = MIN_DOWNLOAD_TASK_COUNT;
            }
            settingsManager.put(DOWNLOAD_COUNT_KEY, currentDownloadCount);
            display.text = "" + currentDownloadCount
        }

        increment.setOnClickListener {
            currentDownloadCount++
            if (currentDownloadCount > MAX_DOWNLOAD_TASK_COUNT) {
                currentDownloadCount = MAX_DOWNLOAD_TASK_COUNT;
            }
            settingsManager.put(DOWNLOAD_COUNT_KEY, currentDownloadCount)
            display.text = "" + currentDownloadCount
        }

        val wifiOnly = settingsManager.getBoolean(WIFI_ONLY_KEY, SettingsManager.default.wifiOnly)
        // The switch takes the stored flag first; the click callback then receives the new checked
        // state as it and writes it under the same key.
        item_wifionly.setRightWitch(wifiOnly);
        item_wifionly.setmOnLSettingItemClick { settingsManager.put(WIFI_ONLY_KEY, it) }

        val onlyCharging = settingsManager.getBoolean(LOW_CHARGE_KEY, SettingsManager.default.onlyCharging)
        item_lowbattery.setRightWitch(onlyCharging);
        item_lowbattery.setmOnLSettingItemClick { settingsManager.put(LOW_CHARGE_KEY, it) }

        // Uses the stored path, or the default cache dir when none is stored; the !! throws if
        // getString returns null.
        val curDownloadDir = settingsManager.getString(CACHE_DIR_KEY, SettingsManager.default.getCacheDir(context!!))!!
        item_downloadDir.setLeftSubText(curDownloadDir);
        item_downloadDir.setmOnLSettingItemClick {
            val intent = Intent(activity, DirSelectActivity::class.java)
            // Re-reads the stored path on each click, so a directory chosen earlier in this
            // session is passed to the picker rather than the one read at setup.
            intent.putExtra("curDownloadDir", settingsManager.getString(CACHE_DIR_KEY, curDownloadDir))
            startActivityForResult(intent, RESULTE_CODE_DOWNLOAD_ID)
        }

        item_cleancache.setmOnLSettingItemClick { goSpaceManagerActivity() }
        item_help.setmOnLSettingItemClick {
            MaterialDialog.Builder(requireContext()).title(R.string.settings_title_help)
                    .content(R.string.setting_content_dmca, true)
                    .positiveText(R.string.submit)
                    .show()
        }

        item_share.setmOnLSettingItemClick { shareApp() }

        item_rate.setmOnLSettingItemClick { gotoRate() }

        item_version.setmOnLSettingItemClick {
            MaterialDialog.Builder(requireContext())
                    .iconRes(R.mipmap.ic_launcher)
                    .limitIconToDefaultSize()
                    .title(R.string.setting_title_about)
                    .content(R.string.setting_content_text, true)
                    .positiveText(R.string.check_version)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            // The trailing lambda given to updateApp is empty. The callback
                            // handles only the no-update case, and its toast uses the application
                            // context so it can still show after this fragment is gone.
                            val manager = requireActivity().updateApp(Config.UPDATE_URL, UpdateAppHttpUtil()) {
                            }
                            val callback = Callback()
                            callback.noNewApp {
                                Toast.makeText(MyApp.instance.applicationContext, R.string.no_update_version, Toast.LENGTH_SHORT).show()
                            }
                            manager.checkNewApp(callback)
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show()
        }

        item_feedback.setmOnLSettingItemClick {
            MaterialDialog.Builder(requireContext())
                    .title(R.string.settings_title_feedback)
                    .content(R.string.setting_feedback_content, true)
                    .positiveText(R.string.feedback)
                    .negativeText(R.string.cancel)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            feedback()
                        }
                    })
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only confirmed results from the directory picker are handled; a cancelled picker leaves
        // the setting as it was.
        if (requestCode == RESULTE_CODE_DOWNLOAD_ID && resultCode == Activity.RESULT_OK) {

            // Expects a non-null Intent whose extras hold a String under "download_dir"; otherwise
            // the !! or the cast throws.
            val download_dir: String = data!!.extras.get("download_dir") as String
            settingsManager.put(CACHE_DIR_KEY, download_dir)
            item_downloadDir.setLeftSubText(download_dir);
        }
    }

    override fun onStart() {
        super.onStart()
        // Bind to Service
        val intent = Intent(requireContext(), XLThunderService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running; binding here and unbinding in
        // onStop ties the connection to the fragment's started lifetime.
        requireActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        requireActivity().unbindService(connection)
    }


    private fun goSpaceManagerActivity() {
        startActivity(Intent(requireActivity(), SpaceManagerActivity::class.java))
    }

    private fun shareApp() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        // The share text comes from resources and is sent as plain text, and the chooser title is
        // also a resource string.
        val shareBody = resources.getString(R.string.setting_share__content)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.shareto)))
    }

    private fun gotoRate() {
        // Builds a market URI from this app's package name; if no app handles it, the
        // ActivityNotFoundException is caught and a toast is shown instead.
        val uri = Uri.parse("market://details?id=" + context!!.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Couldn't launch the market !", Toast.LENGTH_SHORT).show()
        }

    }

    fun feedback() {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject comes
        // from resources and the body starts empty.
        val data = Intent(Intent.ACTION_SENDTO)
        data.data = Uri.parse("mailto:feedback@mail.example")
        data.putExtra(Intent.EXTRA_SUBJECT, requireContext().resources.getString(R.string.setting_email_title))
        data.putExtra(Intent.EXTRA_TEXT, "")
        try {
            startActivity(data)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Couldn't launch the mail app !", Toast.LENGTH_SHORT).show()
        }
    }


    companion object {
        val TAG: String = SettingFragment::class.java.toString()
        /**
         * Request code passed to startActivityForResult for the directory picker and matched again
         * in onActivityResult.
         */
        val RESULTE_CODE_DOWNLOAD_ID = 1
    }
}
