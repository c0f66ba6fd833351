/*
 * Connects an Activity to XLThunderService and relays traffic both ways between that service and
 * the download views. The constructor makes itself the presenter of the main view and of each
 * sub-view. bindService starts the bind. onServiceConnected then stores the service, sets mBound
 * and attaches four callback objects that forward service events to mainView. View commands reach
 * the service only while mBound is true; otherwise they do nothing or return null or false. A
 * magnet fetch shows a cancellable loading dialog, and on completion the downloaded torrent is
 * parsed and shown; unbindService detaches the callbacks before releasing the connection.
 */
package zmob.com.magnetman.ui.download.downloadPresenter

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.xunlei.downloadlib.parameter.TorrentFileInfo
import com.xunlei.downloadlib.parameter.TorrentInfo

import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.other.Utils.DataUtils
import zmob.com.magnetman.other.Utils.RegexUtils
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingCackBacll
import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.services.iMagnetDownloadCallball
import zmob.com.magnetman.services.iNotifycationCallBack
import zmob.com.magnetman.services.iPlayNowCallball
import zmob.com.magnetman.services.iThunderDownloadCallback

/**
 * views must be non-null because init dereferences it with !!, but null entries inside the list
 * are allowed and skipped.
 */
class MainDownloadPresenter(var mainView: MainDownloadContract.MainView, views: List<MainDownloadContract.View?>?) : MainDownloadContract.Presenter {

    /**
     * True from onServiceConnected until onServiceDisconnected or unbindService; every command
     * below checks it before touching the service.
     */
    private var mBound: Boolean = false

    // The connection stays registered from bindService to unbindService, also while the bind is
    // pending and after the service disconnects.
    private var mRegistered: Boolean = false

    /**
     * Never reset to null on disconnect or unbind, so mBound, not this null check, decides whether
     * a stale instance is used.
     */
    private var service: XLThunderService? = null

    companion object {
        var TAG: String = MainDownloadPresenter::class.java.toString()
    }


    /**
     * Wiring happens in the constructor, so each view can call its presenter as soon as this
     * object exists, even before the service is bound.
     */
    init {
        views!!.forEach { it?.downloadPresenter = this }
        mainView.downloadPresenter = this
    }

    /**
     * The same instance is passed to bindService and unbindService; Android matches the unbind by
     * this object, so it must not be recreated.
     */
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, bind: IBinder) {
            // Cast the IBinder and get the XLThunderService instance
            val binder: XLThunderService.LocalBinder = bind as XLThunderService.LocalBinder
            // The cast succeeds only for an in-process binder, which makes the returned service a
            // direct object reference rather than a remote proxy.
            service = binder.getService()
            mBound = true
            // Callbacks are attached before mainView.onServiceConnect so that work the view starts
            // in that handler already reports back; the view is told only when getService returned
            // non-null.
            service?.apply {
                setUpdateCallBack(serviceCallback)
                setGetPlayNowCallball(playNowCallBack)
                setNotifycationCallBack(notifycationCallBack)
                setMagnetTaskCallback(magnetCallBack)
                mainView.onServiceConnect()
            }

        }

        // The system calls this when the service goes away without unbindService, for example if
        // its process dies; callbacks are cleared so the old service holds no reference to this
        // presenter.
        override fun onServiceDisconnected(className: ComponentName) {
            service?.apply{
                setUpdateCallBack(null)
                setGetPlayNowCallball(null)
                setNotifycationCallBack(null)
                setMagnetTaskCallback(null)
            }

            mBound = false

        }
    }


    /**
     * Forwards each task lifecycle event unchanged to the matching mainView method; start and
     * total-speed events are received but dropped.
     */
    internal val serviceCallback = object : iThunderDownloadCallback {
        override fun onTaskAdded(task: TaskItem) {
            mainView.onAddTaskItem(task)
        }

        override fun onTaskUpdate(task: TaskItem) {
            mainView.onUpdateTaskItem(task)
        }

        override fun onTaskError(task: TaskItem) {
            mainView.onErrorTaskItem(task)
        }

        override fun onTaskDownLoadComelete(task: TaskItem) {
            mainView.onDownloadCompeleteTaskItem(task)
        }

        override fun onTaskCompelete(task: TaskItem) {
            mainView.onCompeleteTaskItem(task)
        }

        override fun onTaskListsPause(tasks: List<TaskItem>) {
            mainView.onPauseTaskItemList(tasks)
        }


        override fun onTaskRemove(task: TaskItem, type: XLThunderService.TaskItemType) {
            mainView.onRemoveTaskItem(task, type)
        }

        override fun onTaskListsRemove(tasks: List<TaskItem>, type: XLThunderService.TaskItemType) {
            mainView.onRemoveTaskItemLists(tasks, type)
        }

        override fun onTaskListsResume(tasks: List<TaskItem>) {
            mainView.onRemuseTaskItemList(tasks)
        }

        override fun onTaskPause(task: TaskItem) {
            mainView.onPauseTaskItem(task)
        }

        override fun onTaskResume(task: TaskItem) {
            mainView.onRemuseTaskItem(task)
        }

        // Intentionally left empty: the view gets no separate start notification, only onTaskAdded
        // and later updates.
        override fun onTaskStart(task: TaskItem) {

        }

        override fun onTotalSpeedBegin() {

        }

        override fun onTotalSpeedEnd() {

        }

        override fun onTotalSpeedUpdate(speed: Long) {
        }


    }


    /**
     * Relays play-now progress; the nullable task, URL and file info are passed through without
     * checks, so the view must handle nulls.
     */
    internal val playNowCallBack = object : iPlayNowCallball {
        override fun onPlayNowTaskCompelete(task: TaskItem) {
            mainView.onPlayNowTaskCompelete(task)
        }

        override fun onPlayNowTaskError(task: TaskItem) {
            mainView.onPlayNowTaskError(task)
        }

        override fun onPlayNowTaskStart(task: TaskItem) {
            mainView.onPlayNowTaskStart(task)
        }

        override fun onPlayNowTaskStartPlay(task: TaskItem?, playUrl: String?, torrentFileInfo: TorrentFileInfo?) {
            mainView.onPlayNowTaskStartPlayUrl(task, playUrl, torrentFileInfo)
        }

        override fun onPlayNowTaskChangeUrl(task: TaskItem?, newPlayUrl: String?, torrentFileInfo: TorrentFileInfo?) {
            mainView.onPlayNowTaskChangeUrl(task, newPlayUrl, torrentFileInfo)
        }

        override fun onPlayNowTaskUpdate(task: TaskItem) {
            mainView.onPlayNowTaskUpdate(task)
        }

    }


    /**
     * Drives the magnet-resolution flow: start shows a loading dialog, error hides it, completion
     * hides it and continues with the fetched torrent.
     */
    internal val magnetCallBack = object : iMagnetDownloadCallball {
        override fun onMagnetTaskCompelete(task: TaskItem) {
            mainView.hideLoading()
            // The task's local path is the torrent file the magnet fetch just wrote, so
            // getTorrentInfo parses it and leads to mainView.showTorrentInfo.
            getTorrentInfo(task.taskLocalPath)
        }

        override fun onMagnetTaskError(task: TaskItem) {
            mainView.hideLoading()
        }

        override fun onMagnetTaskStart(task: TaskItem) {

            // If the user cancels the dialog, stopGetMagnet asks the service to abort the fetch;
            // that call is ignored once unbound.
            this@MainDownloadPresenter.mainView.showLoading(MyApp.instance.applicationContext.resources.getString(R.string.dialog_progress_magnet_dialog), object : LoadingCackBacll {
                override fun onLoadingDialogCancel() {
                    stopGetMagnet()
                }

            })
        }

    }

    /**
     * Passes service messages straight to the view, so the service can report problems without
     * knowing about the UI.
     */
    internal val notifycationCallBack = object : iNotifycationCallBack {
        override fun showMessage(title: String, message: String) {
            mainView.showMessage(title, message)
        }

        override fun showErrorMessage(title: String, message: String) {
            mainView.showErrorMessage(title, message)
        }
    }


    override fun bindService(activity: Activity) {
        // Only mBound is checked, so a bind that has been requested but not yet connected does not
        // block another bindService call.
        if (mBound) return
        // The application context builds the intent while the Activity performs the bind;
        // BIND_AUTO_CREATE creates the service if it is not running, and the boolean result is
        // stored in mRegistered.
        Intent(MyApp.instance.applicationContext, XLThunderService::class.java).also { intent ->
            mRegistered = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }


    override fun unbindService(activity: Activity) {
        // Callbacks are detached before unbinding. unbindService runs only while registered,
        // because Android throws IllegalArgumentException for a connection that is not.
        if (mRegistered) {
            service?.apply {
                setUpdateCallBack(null)
                setGetPlayNowCallball(null)
                setNotifycationCallBack(null)
                setMagnetTaskCallback(null)
            }

            // Both flags are cleared after unbinding, so a later bindService call starts a fresh
            // bind.
            activity.unbindService(connection)
            mBound = false
            mRegistered = false
        }
    }

    /**
     * Every command from here down follows the same pattern: it delegates to the service when
     * bound and otherwise silently does nothing.
     */
    override fun deleteTaskList(tasks: List<TaskItem>, type: XLThunderService.TaskItemType, isWithFiles: Boolean) {
        if (mBound) {
            service?.removeTaskItems(tasks, type, isWithFiles)
        }
    }

    override fun pauseTaskList(tasks: List<TaskItem>) {
        if (mBound) {
            service?.pauseTaskItems(tasks)
        }
    }

    override fun resumeTaskList(tasks: List<TaskItem>) {
        if (mBound) {
            service?.resumetaskItems(tasks)
        }
    }

    override fun pauseTask(task: TaskItem) {
        if (mBound) {
            service?.pauseTaskItem(task, true)
        }
    }

    override fun resumeTask(task: TaskItem) {
        if (mBound) {
            service?.resumeTaskItem(task, true, false)
        }
    }

    override fun deleteTask(task: TaskItem, type: XLThunderService.TaskItemType, isWithFiles: Boolean) {
        if (mBound) {
            service?.removeTaskItem(task, type, isWithFiles)
        }

    }

    /**
     * Only the pause-all request is forwarded; the service call takes no type argument.
     */
    override fun pauseAllTask(type: XLThunderService.TaskItemType) {
        if (mBound) {
            service?.pauseAllTask()
        }

    }

    override fun startAllTask(type: XLThunderService.TaskItemType) {
        if (mBound) {
            service?.startAllTask()
        }

    }

    override fun delAllTask(type: XLThunderService.TaskItemType, withDeleteFiel: Boolean) {
        if (mBound) {
            service?.delAllTask(type, withDeleteFiel)
        }

    }


    /**
     * A null result means not bound (or no service instance), which callers must tell apart from
     * an empty list.
     */
    override fun loadStartTaskList(type: XLThunderService.TaskItemType): List<TaskItem>? {
        if (mBound) {
            return service?.getTasksItems(type)
        }
        return null
    }

    // ---------------------------创建任务----------------------------
    override fun getTorrentInfo(path: String) {
        // Title fallback: a multi-file torrent whose base folder is "Show" gives "Show"; a
        // single-file torrent with an empty base folder and one sub-file "a.mp4" gives "a.mp4";
        // any other case gives the localized unknown-type string.
        if (mBound) {
            service?.let {
                var torrentInfo: TorrentInfo = it.getTorrentInfo(path)
                var title = torrentInfo.mMultiFileBaseFolder
                if (title.isNullOrEmpty()) {
                    if (torrentInfo.mIsMultiFiles == false && torrentInfo.mSubFileInfo.size > 0) {
                        title = torrentInfo.mSubFileInfo.get(0).mFileName
                    } else {
                        title = MyApp.instance.applicationContext.resources.getString(R.string.type_unknow)
                    }
                }
                this@MainDownloadPresenter.mainView.showTorrentInfo(title, path, torrentInfo)
            }
        }
    }


    override fun getMagnetInfo(url: String) {
        if (mBound) {
            service?.startMagnetDownload(url)
        }
    }


    override fun getHttpTorrent(url: String) {
        if (mBound) {
            service?.startGetHttpTorrentDownload(url)
        }
    }

    override fun addTorrenttask(title: String, url: String, index: ArrayList<Int>) {
        if (mBound) {
            service?.startTorrentDownload(title, url, index)
        }
    }

    override fun addThunderDownloadUrl(url: String) {
        if (mBound) {
            service?.startThunderDownload(url)
        }
    }

    /**
     * The URL kind decides the route: a magnet is resolved by the service and later surfaces
     * through magnetCallBack, a thunder, ed2k, http or ftp link opens the download dialog, and a
     * torrent link is fetched by the service; an unrecognized URL, where downloadUrlType returns
     * null, is ignored.
     */
    override fun addDownloadUrl(url: String) {
        if (mBound && service != null) {
            RegexUtils.downloadUrlType(url)?.apply {
                when (this) {
                    TaskType.MAGANT -> getMagnetInfo(url)
                    TaskType.THUNDER,
                    TaskType.ED2K,
                    TaskType.HTTP,
                    TaskType.FTP
                    -> setupDownloadDialog(url)
                    TaskType.TORRENT -> getHttpTorrent(url)
                    else -> {
                    }
                }
            }

        }
    }

    /**
     * A null or empty name means the service could not parse the link, so an error is shown
     * instead of the dialog; the return leaves setupDownloadDialog itself, because let is inline.
     */
    override fun setupDownloadDialog(url: String) {
        if (mBound) {
            service?.let {
                var title = it.getDownloadName(url)
                if (title == null || title.isEmpty()) {
                    this@MainDownloadPresenter.mainView.showErrorMessage(MyApp.instance.applicationContext.resources.getString(R.string.home_message_title_error_message), MyApp.instance.applicationContext.resources.getString(R.string.home_message_title_error_parser))
                    return
                }
                this@MainDownloadPresenter.mainView.showDownloadDialog(title, url)
            }
        }
    }


    /**
     * Each link found in the HTML becomes a menu item only if the service can name it; links whose
     * name is empty are dropped, and the resulting list, possibly empty, is pushed to the view.
     */
    override fun handlefetchDownloadableList(htmlBody: String) {

        if (mBound) {
            service?.let {
                val download: MutableList<OZMenuItem> = mutableListOf()
                RegexUtils.findDownloadable(htmlBody).map { url ->
                    val title = service!!.getDownloadName(url)
                    if (title.length > 0) {
                        download.add(OZMenuItem(R.drawable.ic_file_video, title, url))
                    }
                }
                this@MainDownloadPresenter.mainView.showDownloadableList(download)
            }
        }


    }

    /**
     * Builds the same list as handlefetchDownloadableList but returns it instead of pushing it;
     * the result is null when not bound.
     */
    override fun getDownloadableList(htmlBody: String): List<OZMenuItem>? {
        if (mBound) {
            service?.let {
                val download: MutableList<OZMenuItem> = mutableListOf()
                RegexUtils.findDownloadable(htmlBody).map { url ->
                    val title = service!!.getDownloadName(url)
                    if (title.length > 0) {
                        download.add(OZMenuItem(R.drawable.ic_file_video, title, url))
                    }
                }
                return download
            }
        }
        return null
    }

    /**
     * Only counts the matches, so it needs no service and works while unbound.
     */
    override fun showDownloadableList(htmlBody: String) {
        val download = RegexUtils.findDownloadable(htmlBody)
        this@MainDownloadPresenter.mainView.showDownloadableCount(download.size)
    }


    /**
     * Same count as showDownloadableList and likewise works without the service.
     */
    override fun getDownloadableFromHtml(htmlBody: String) {
        val download = RegexUtils.findDownloadable(htmlBody)
        this@MainDownloadPresenter.mainView.showDownloadableCount(download.size)
    }

    /**
     * Tasks in ERROR or INIT state are ignored; for other states, the torrent at the task's origin
     * URL is reloaded and its files are narrowed to the selected indices.
     */
    override fun getBtVideoFile(task: TaskItem) {
        if (task.taskStatus == TaskStatus.ERROR || task.taskStatus == TaskStatus.INIT) {
            return
        } else {
            if (mBound) {
                service?.let {
                    val torrentInfo = it.getTorrentInfo(task.taskOriginUrl)
                    if (torrentInfo == null || torrentInfo.mSubFileInfo == null || torrentInfo.mSubFileInfo.size == 0) {
                        this@MainDownloadPresenter.mainView.showErrorMessage("", MyApp.instance.applicationContext.resources.getString(R.string.error_no_video_in_bt))
                        return
                    }
                    var subFileInfo: MutableList<TorrentFileInfo> = torrentInfo.mSubFileInfo.toMutableList()

                    // Filtering keeps files that are both in the task's selected indices and
                    // accepted by StorgeUtils.isVideoFile.
                    subFileInfo = task.btdelectedIndexArray?.let { it1 -> filteVideoFile(subFileInfo, DataUtils.convertStringToIntArray(it1)) }!!

                    // With sub-files 0, 1 and 2, a selection of [0, 1] where only file 0 passes
                    // isVideoFile leaves one file, which plays directly; two or more survivors in
                    // a multi-file torrent open the chooser, and any other outcome does nothing.
                    if (subFileInfo.isEmpty()) {
                        this@MainDownloadPresenter.mainView.showErrorMessage("", MyApp.instance.applicationContext.resources.getString(R.string.error_empty_video_file))
                        return
                    } else if (subFileInfo.size == 1) {
                        startPlayBtFile(task, subFileInfo[0])
                    } else if (torrentInfo.mIsMultiFiles && subFileInfo.size > 1) {
                        this@MainDownloadPresenter.mainView.showBtVideoFile(task, subFileInfo)
                    }
                }
            }
        }

    }

    // Keeps only the selected files that are video files
    private fun filteVideoFile(list: List<TorrentFileInfo>, intArray: List<Int>): MutableList<TorrentFileInfo> {
        // Output keeps the order of list; duplicate entries in intArray add nothing, because each
        // file is visited once.
        val filelist: MutableList<TorrentFileInfo> = ArrayList()
        list.forEach {
            if (intArray.contains(it.mFileIndex)) {
                if (StorgeUtils.isVideoFile(it.mFileName)) filelist.add(it)
            }
        }
        return filelist
    }

    /**
     * Only the local path's extension is checked, yet playback streams from the origin URL through
     * startThunderPlayNow, which also requires the service to be bound.
     */
    override fun startPlay(task: TaskItem) {
        if (task.taskStatus == TaskStatus.ERROR || task.taskStatus == TaskStatus.INIT) {
            return
        } else {
            if (StorgeUtils.isVideoFile(task.taskLocalPath) == false) return
            else startThunderPlayNow(task.taskOriginUrl)
        }
    }

    override fun startPlayRecord(item: PlayRecord) {
        if (mBound) {
            service?.startPlayRecord(item)
        }
    }

    /**
     * Only the file index is needed; title and URL come from the task, so playback targets that
     * file inside the task's torrent.
     */
    override fun startPlayBtFile(task: TaskItem, playerFile: TorrentFileInfo?) {

        // playerFile must be non-null here, or the !! throws.
        if (mBound && service != null) {
            startTottentPlayNow(task.taskName, task.taskOriginUrl, playerFile!!.mFileIndex)
        }
    }

    override fun startTottentPlayNow(title: String, url: String, index: Int) {
        if (mBound) {
            service?.startTorrentPlay(title, url, index)
        }
    }

    override fun startThunderPlayNow(url: String) {
        if (mBound) {
            service?.startThunderPlay(url)
        }

    }

    override fun stopPlay() {
        if (mBound) {
            service?.stopPlayNow()
        }
    }

    override fun stopGetMagnet() {
        if (mBound) {
            service?.stopGetMagnet()
        }
    }

    /**
     * Reports false while unbound, so callers cannot tell an unbound service from a queue with
     * free room.
     */
    override fun isFullQueue(): Boolean {
        if (mBound) {
            service?.let {
                return it.isFullQueue()
            }

        }
        return false
    }

}
