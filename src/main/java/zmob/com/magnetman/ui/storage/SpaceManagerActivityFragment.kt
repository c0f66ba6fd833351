/*
 * Shows a storage screen with a ring and labels for total and remaining space, and a list of six
 * clean-up rows whose counts and sizes the presenter pushes back through the show callbacks.
 * Tapping a row or the clean-all button asks for confirmation and shows a loading dialog. It then
 * tells the presenter to clean and, after a fixed delay, re-queries that category, dismisses the
 * dialog and shows a toast. While the fragment is resumed, a Timer calls presenter.start() every
 * five seconds, and pull-to-refresh calls it on demand. The timer is cancelled in onPause, and
 * pending delayed callbacks are cleared in onDestroy.
 */
package zmob.com.magnetman.ui.storage

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.karlgao.materialroundbutton.MaterialButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.netopen.hotbitmapgg.library.view.RingProgressBar

import java.util.Timer
import java.util.TimerTask

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.other.Utils.NetworkUtils
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingDialog
import zmob.com.tacomovies.adapter.SpaceManagerAdapter

class SpaceManagerActivityFragment : Fragment(), SpaceManagerContract.View {

//1000 = 1秒
    private var delay : Long = 2000
    /**
     * delay is the base wait in milliseconds. File clean-ups (rows 0 to 2 and clean all) wait
     * delay*2 = 4000 ms, and record clean-ups (rows 3 to 5) wait delay = 2000 ms. The no-argument
     * Handler binds to the looper of the thread that constructs the fragment.
     */
    private var delayHandler = Handler()
    /**
     * Holds only the most recently posted callback. Each clean overwrites it; onDestroy removes
     * every posted one.
     */
    private var delayRunnale:Runnable? = null

    /**
     * Assigned from outside the fragment. Every use goes through ?.let, so while it is null, the
     * clean-ups, refreshes and timer ticks do nothing.
     */
    override var presenter: SpaceManagerContract.Presenter? = null
    /**
     * Holds the six row labels plus the counts and sizes that the show methods below write into
     * it.
     */
    var spaceManagerAdater: SpaceManagerAdapter? = null
    /**
     * Non-null only between startUpdated and onPause. The null check in startUpdated relies on
     * this to avoid a second timer.
     */
    private var updateTimer: Timer? = null
    private var loadingDialog:LoadingDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_space_manager, container, false)
    }

    /**
     * setupUI dereferences view!!, so it has to run here, after the view exists. startUpdated also
     * runs again in the following onResume, but that second call does nothing because the timer is
     * already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        startUpdated()
    }

    override fun onResume() {
        super.onResume()
        startUpdated()
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared to let the next
     * onResume build a fresh one.
     */
    override fun onPause() {
        super.onPause()
        if (null != updateTimer) {
            updateTimer!!.cancel()
            updateTimer = null
        }
    }

    /**
     * The order in which the labels are added fixes the row positions used by the when below: 0
     * downloading, 1 complete, 2 cache, 3 play record, 4 browser record, 5 browser favourite.
     */
    private fun setupUI() {

        loadingDialog = LoadingDialog()
        loadingDialog!!.title = requireContext().resources.getString(R.string.handling)

        spaceManagerAdater = SpaceManagerAdapter(requireContext())
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_downloading))
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_compelete))
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_cache))
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_palyrecord))
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_broswer))
        spaceManagerAdater!!.list.add(requireContext().resources.getString(R.string.space_manager_clear_broswer_fav))
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        (view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = spaceManagerAdater
        spaceManagerAdater!!.setOnItemClickListener(object : OnRecycleItemClickListener {
            override fun onItemClick(view: View?, postion: Int) {
                MaterialDialog.Builder(requireContext())
                        .title(R.string.space_manager_delete_comfrom)
                        .positiveText(R.string.allow)
                        .negativeText(R.string.deny)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // The loading dialog is shown before the presenter call, and only
                                // the delayed runnable for the chosen row dismisses it.
                                loadingDialog!!.show(requireActivity().supportFragmentManager)
                                // postion is the adapter row tapped, matched against the label
                                // order set in setupUI.
                                when (postion) {
                                    0 -> {
                                        presenter?.let {
                                            it.cleanDownloadingFiles()
                                            // The runnable captures this presenter. After the wait
                                            // it re-queries the category, and the fresh numbers
                                            // reach the adapter through the matching show method.
                                            // Assigning it here replaces any earlier runnable held
                                            // in delayRunnale, though that earlier one stays
                                            // posted.
                                            delayRunnale = Runnable {
                                                it.getDownloadingInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(context, R.string.space_manager_clean_downloading_done, Toast.LENGTH_LONG).show()
                                            }
                                            // Example: delay is 2000, so the downloading row waits
                                            // 4000 ms before refreshing and dismissing the dialog.
                                            delayHandler.postDelayed(delayRunnale, delay*2)
                                        }
                                    }
                                    1 -> {
                                        presenter?.let {
                                            it.cleanCompeleteFiles()
                                            delayRunnale = Runnable {
                                                it.getCompeleteInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(context, R.string.space_manager_clean_compelete_done, Toast.LENGTH_LONG).show()
                                            }
                                            delayHandler.postDelayed(delayRunnale, delay*2)
                                        }
                                    }
                                    2 -> {
                                        presenter?.let {
                                            it.cleanCacheFiles()
                                            delayRunnale = Runnable {
                                                it.getCacheFileInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(requireContext(), R.string.space_manager_clean_broswer_cache_done, Toast.LENGTH_LONG).show()
                                            }
                                            delayHandler.postDelayed(delayRunnale, delay*2)
                                        }
                                    }
                                    3 -> {
                                        presenter?.let {
                                            it.cleanPlayRecord()
                                            delayRunnale = Runnable {
                                                it.getPlayRecordInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(context, R.string.space_manager_clean_playrecord_done, Toast.LENGTH_LONG).show()
                                            }
                                            // The record rows wait only the base delay, 2000 ms.
                                            delayHandler.postDelayed(delayRunnale, delay)
                                        }
                                    }
                                    4 -> {
                                        presenter?.let {
                                            it.cleanBroswerRecord()
                                            delayRunnale = Runnable {
                                                it.getBroswerRecordInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(context, R.string.space_manager_clean_broswer_record_done, Toast.LENGTH_LONG).show()
                                            }
                                            delayHandler.postDelayed(delayRunnale, delay)
                                        }
                                    }
                                    5 -> {
                                        presenter?.let {
                                            it.cleanBroswerFavorite()
                                            delayRunnale = Runnable {
                                                it.getBroswerFavoriteInfo()
                                                loadingDialog!!.dismiss()
                                                Toast.makeText(context, R.string.space_manager_clean_broswer_favorite_done, Toast.LENGTH_LONG).show()
                                            }
                                            delayHandler.postDelayed(delayRunnale, delay)
                                        }
                                    }
                                }
                            }
                        }).show()
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })
        // Closes the whole host activity, not just this fragment.
        view!!.findViewById<TextView>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
            }

        })
        // Clean all calls cleanAll and, after the wait, start() instead of a single getter. This
        // refreshes every row and the total-space figures together.
        view!!.findViewById<MaterialButton>(R.id.clean_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MaterialDialog.Builder(requireContext())
                        .title(R.string.space_manager_delete_comfrom)
                        .positiveText(R.string.allow)
                        .negativeText(R.string.deny)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                presenter?.let {
                                    // Unlike the per-row branch, the loading dialog is shown only
                                    // when a presenter exists.
                                    loadingDialog!!.show(requireActivity().supportFragmentManager)
                                    it.cleanAll()
                                    delayRunnale = Runnable {
                                        it.start()
                                        loadingDialog!!.dismiss()
                                        Toast.makeText(context, R.string.space_manager_clean_all_done, Toast.LENGTH_LONG).show()
                                    }
                                    delayHandler.postDelayed(delayRunnale, delay*2)
                                }
                            }
                        }).show()
            }

        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.let {
                    it.start()
                    // Hides the refresh header after 1000 ms, whether or not the presenter has
                    // answered by then.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(1000)
                }
            }
        })
    }

    /**
     * The first run comes after 5000 ms, then every 5000 ms at a fixed rate. TimerTask.run
     * executes on the Timer's own background thread, so the presenter call is moved onto the UI
     * thread. requireActivity() throws if the fragment is detached when a tick fires.
     */
    private fun startUpdated() {
        if (updateTimer == null) {
            updateTimer = Timer()
            updateTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    requireActivity().runOnUiThread {
                        presenter?.let {
                            it.start()
                        }
                    }
                }
            }, 5000, 5000)
        }
    }

    /**
     * isSDCardPath only chooses which storage name appears in the total label. The remaining-size
     * text and the ring use the same figures either way.
     */
    override fun showTotalSpace(totalSize: Long, remainSize: Long, isSDCardPath: Boolean) {
        if (isSDCardPath) {
            view!!.findViewById<TextView>(R.id.total_size).setText(requireContext().resources.getString(R.string.space_manager_total, requireContext().resources.getString(R.string.torrent_external_storage_name), NetworkUtils.convertFileSize(totalSize)))
        } else {
            view!!.findViewById<TextView>(R.id.total_size).setText(requireContext().resources.getString(R.string.space_manager_total, requireContext().resources.getString(R.string.torrent_internal_storage_name), NetworkUtils.convertFileSize(totalSize)))
        }
        view!!.findViewById<TextView>(R.id.remain_size).setText(NetworkUtils.convertFileSize(remainSize))
        // Remaining percentage, rounded up. Example: total 64 GB, remaining 16 GB gives 25, so the
        // ring shows 75 (space used). Remaining 10.2% rounds to 11, giving a ring of 89, so the
        // used figure effectively rounds down.
        var progress = Math.ceil(remainSize * 1.0 / totalSize * 100).toInt()
        view!!.findViewById<RingProgressBar>(R.id.remain_progress).setProgress(100 - progress)
    }

    /**
     * Each show method writes its fields into the adapter and then redraws all six rows, not only
     * the affected one.
     */
    override fun showDownloadingInfo(itemCount: Int, size: Long) {
        spaceManagerAdater!!.downloadingCount = itemCount
        spaceManagerAdater!!.downloadingZise = size
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    override fun showCompeleteInfo(itemCount: Int, size: Long) {
        spaceManagerAdater!!.compeleteCount = itemCount
        spaceManagerAdater!!.compeleteSize = size
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    /**
     * The record rows carry only a count; the adapter has no size field for them.
     */
    override fun showPlayRecordInfo(count: Int) {
        spaceManagerAdater!!.playRecordCount = count
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    override fun showBroswerRecordInfo(count: Int) {
        spaceManagerAdater!!.broswerRecordCount = count
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    override fun showBroswerFavoriteInfo(count: Int) {
        spaceManagerAdater!!.broswerFavoriteCount = count
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    /**
     * The cache row has only a size and no item count.
     */
    override fun showCacheFileInfo(size: Long) {
        spaceManagerAdater!!.cacheFileSize = size
        spaceManagerAdater!!.notifyDataSetChanged()
    }

    /**
     * Timer.purge() only removes cancelled tasks from the queue and does not stop the timer.
     * Stopping depends on the cancel in onPause, which the lifecycle runs before onDestroy.
     */
    override fun onDestroy() {
        if (null != updateTimer) {
            updateTimer!!.purge()
            updateTimer = null
        }
        // Passing null removes every pending callback and message on this Handler. This keeps a
        // delayed clean-up runnable from touching the dialog or the context after the fragment is
        // destroyed.
        delayHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
