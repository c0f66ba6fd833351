package zmob.com.magnetman.ui.record

import android.os.Bundle
import com.githang.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent
import zmob.com.magnetman.R
import zmob.com.magnetman.ui.download.downloadPresenter.BaseDownloadActivity

class RecordActivity : BaseDownloadActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)
        StatusBarCompat.setStatusBarColor(this, this.resources.getColor(R.color.white), true)
        // Must run before downloadPresenter below, whose !! throws if it returns null.
        setupDownloadPresenter()

        val fragment = RecordFragment()
        RecordPresenter(this, fragment, downloadPresenter!!)
        // Allows state loss, so this commit does not throw if state was already saved. Replacing
        // drops a copy restored after a recreation, which has no presenter.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .show(fragment)
                .commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onResume(this)   //统计时长
    }

    /**
     * Paired with MobclickAgent.onResume so the timed session is closed.
     */
    override fun onPause() {
        super.onPause()
        //友盟统计
        MobclickAgent.onPause(this)
    }
}
