/*
 * Runs the directory or torrent-file chooser screen. It reads the "TYPE" extra to pick a mode,
 * builds the fragment with that mode, creates its presenter, and reports resume and pause to
 * analytics.
 */
package zmob.com.magnetman.ui.picker

import com.githang.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent

import zmob.com.magnetman.R
import zmob.com.magnetman.ui.base.BaseActivity

class DirSelectActivity : BaseActivity() {


    override fun setupFrangment() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), true)

        // A missing or different "TYPE" extra leaves the default SaveDir mode, because a null or
        // other string never equals "Torrent".
        if (intent.getStringExtra("TYPE") == "Torrent") chooserType = ChooserType.Torrent
        var dirSelectFragment  = DirSelectFragment()
        // This is set before the fragment's view exists, because setupUI and reloadData branch on
        // it.
        dirSelectFragment.chooserType = chooserType
        // The presenter gets the intent, the activity and the fragment, and the instance is not
        // stored here.
        DirSelectPresenter(intent,this,dirSelectFragment)
        fragment = dirSelectFragment
        super.setupFrangment()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    enum class ChooserType{
        SaveDir,
        Torrent
    }

    private var chooserType : ChooserType = ChooserType.SaveDir

}
