/*
 * Opens the storage-space screen. It creates the fragment and its presenter, hands the presenter
 * the download presenter set up by the base activity, and shows the fragment in the base layout.
 * The presenter starts only once the download service has connected.
 */
package zmob.com.magnetman.ui.storage

import android.os.Bundle

import com.githang.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent

import zmob.com.magnetman.R
import zmob.com.magnetman.ui.download.downloadPresenter.BaseDownloadActivity

class SpaceManagerActivity : BaseDownloadActivity() {

    private var spaceManagerActivityFragment: SpaceManagerActivityFragment? = null
    private var spaceMangerPresenter: SpaceMangerPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.colorPrimary), true)

        spaceManagerActivityFragment = SpaceManagerActivityFragment()

        // The fragment is passed in as the presenter's view.
        spaceMangerPresenter = SpaceMangerPresenter(this, this, spaceManagerActivityFragment!!)

        // This must run before the next line, because `downloadPresenter` is only available after
        // setup.
        setupDownloadPresenter()
        spaceMangerPresenter!!.downloadPresenter = downloadPresenter

        // Replacing drops a copy restored after a recreation, which has no presenter.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, spaceManagerActivityFragment!!)
                .show(spaceManagerActivityFragment!!)
                .commit()
    }

    /**
     * Starting here instead of in `onCreate` means the presenter's download queries run once the
     * service behind the download presenter is ready.
     */
    override fun onServiceConnect() {
        super.onServiceConnect()
        spaceMangerPresenter?.start()
    }


    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
