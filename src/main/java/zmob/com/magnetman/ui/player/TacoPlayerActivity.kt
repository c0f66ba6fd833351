/*
 * Hosts one TacoPlayerActivityFragment inside the base layout's container. onCreate copies the
 * task item, play URL and torrent file info from the intent extras into the fragment. It then
 * passes the fragment to setupDownloadPresenter and adds and shows it in one transaction. Later
 * play-URL changes for the playing task arrive through onPlayNowTaskChangeUrl and are passed on to
 * that same fragment.
 */
package zmob.com.magnetman.ui.player

import android.os.Bundle

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.playRecord.PlayTorrentFileInfo
import zmob.com.magnetman.ui.download.downloadPresenter.BaseDownloadActivity

class TacoPlayerActivity : BaseDownloadActivity() {

    companion object {
        val TAG = TacoPlayerActivity::class.java.toString()
        val PLAYER_ACTIVITY_CLOCE = "zmob.com.broswermovie.reveivers.player.PLAYER_ACTIVITY_CLOCE"
        val RESULTE_CODE_PLAYER_ID = 10001

        /**
         * Callers put the intent extras under these keys, and onCreate reads them back with the
         * same keys.
         */
        var INTENT_TASK_ITEM_TAG: String = "taskItem"
        var INTENT_PLAY_URL_TAG: String = "play_url"
        var INTENT_PLAY_TORRENT_INFO: String = "torrent_info"

    }

    /**
     * Kept as a field so URL-change callbacks can reach the fragment after onCreate.
     */
    var tacoPlayerFragment: TacoPlayerActivityFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_base)

        tacoPlayerFragment = TacoPlayerActivityFragment()
        // The extras are set on the fragment before it is added, so they are in place before its
        // own lifecycle runs.
        tacoPlayerFragment!!.run {
            taskItem = intent.getParcelableExtra<TaskItem>(INTENT_TASK_ITEM_TAG)
            playUrl = intent.getStringExtra(INTENT_PLAY_URL_TAG)
            torrntFileInfo = intent.getParcelableExtra<PlayTorrentFileInfo>(INTENT_PLAY_TORRENT_INFO)
        }
        setupDownloadPresenter(tacoPlayerFragment!!)

        supportFragmentManager
                .beginTransaction()
                .add(R.id.container, tacoPlayerFragment!!)
                .show(tacoPlayerFragment!!)
                .commit()


    }

    override fun onPlayNowTaskChangeUrl(task: TaskItem?, newPlayUrl: String?, torrentFileInfo: TorrentFileInfo?) {
        // The safe call drops the change when no fragment has been created yet.
        tacoPlayerFragment?.changgPlayUrl(task, newPlayUrl, torrentFileInfo)

    }
}
