/*
 * Hosts the settings fragment inside the shared base layout under a white status bar. It also
 * reports each resume and pause to the analytics agent so that sessions get tracked.
 */
package zmob.com.magnetman.ui.setting

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.githang.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent

import zmob.com.magnetman.R

class SettingActivity :AppCompatActivity(){

    private val settingFragment =SettingFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white),true)

        // The fragment goes into the container of the shared base layout, in place of one restored
        // after a recreation.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, settingFragment)
                .show(settingFragment)
                .commit()
    }

    override fun onResume() {
        super.onResume()
        // The agent's `onResume` and `onPause` must be called in pairs for every activity.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
