/*
 * Declares the contract between a download screen and its presenter. MainView is the callback
 * side: it receives torrent and magnet lookup results, downloadable-list results, messages,
 * loading state, and per-task or per-list events for adding, pausing, resuming, completing,
 * updating, removing and play-now tasks. View only carries a Presenter reference. Presenter
 * declares the operations: service binding, task control, URL, torrent and magnet handling, HTML
 * parsing for downloadable items, and playback. Many task operations and removal callbacks take an
 * XLThunderService.TaskItemType to pick which task list they act on.
 */
package zmob.com.magnetman.ui.download.downloadPresenter

import android.app.Activity

import com.xunlei.downloadlib.parameter.TorrentFileInfo
import com.xunlei.downloadlib.parameter.TorrentInfo

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingCackBacll
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingDialog
import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem
import zmob.com.magnetman.services.XLThunderService

interface MainDownloadContract {

    interface MainView {
        /**
         * Nullable, so an implementer may hold no presenter, and every caller has to handle that
         * case.
         */
        var downloadPresenter: Presenter?
        var loadingDialog: LoadingDialog?

        fun startService()

        fun onServiceConnect()

        fun showTorrentInfo(title: String, path: String, torrentInfo: TorrentInfo)

        /**
         * TaskItem is written fully qualified here, but it is the same type as the imported
         * TaskItem.
         */
        fun showBtVideoFile(torrent: zmob.com.magnetman.data.local.downloadtaskItem.TaskItem, btFiles: List<TorrentFileInfo>)


        fun showDownloadDialog(title: String, url: String)

        fun showDownloadableCount(count: Int)

        fun showDownloadableList(downloadAbleLists: List<OZMenuItem>?)

        fun showErrorMessage(title: String, message: String)

        fun showMessage(title: String, message: String)



        /**
         * Vararg parameter, so one call can pass any number of View instances, and each carries
         * its own downloadPresenter property.
         */
        fun setupDownloadPresenter(vararg views: MainDownloadContract.View)

        fun onAddTaskItem(task: TaskItem)

        fun onPauseTaskItem(pauseTask: TaskItem)

        fun onPauseTaskItemList(pList: List<TaskItem>)

        fun onDownloadCompeleteTaskItem(completeTask: TaskItem)

        fun onCompeleteTaskItem(completeTask: TaskItem)

        fun onUpdateTaskItem(upateTask: TaskItem)

        fun onErrorTaskItem(errortask: TaskItem)

        fun onUpdateTaskItemList(showlists: List<TaskItem>)

        fun onRemuseTaskItem(remuseTask: TaskItem)

        fun onRemuseTaskItemList(remuseTasks: List<TaskItem>)

        /**
         * The list and single removal callbacks both take a listType, so the receiver knows which
         * task list the removal came from.
         */
        fun onRemoveTaskItemLists(removeCompletTasks: List<TaskItem>, listType: XLThunderService.TaskItemType)

        fun onRemoveTaskItem(removeTask: TaskItem, listType: XLThunderService.TaskItemType)

        fun onPlayNowTaskUpdate(task: TaskItem)

        fun onPlayNowTaskStart(task: TaskItem)

        /**
         * Unlike the other play-now callbacks, this one and onPlayNowTaskChangeUrl take every
         * argument as nullable.
         */
        fun onPlayNowTaskStartPlayUrl(task: TaskItem?, playerUrl: String?, currentFile: TorrentFileInfo?)

        fun onPlayNowTaskChangeUrl(task: TaskItem?, url: String?, torrent: TorrentFileInfo?)

        fun onPlayNowTaskCompelete(task: TaskItem)

        fun onPlayNowTaskError(task:TaskItem)

        /**
         * callBack may be null, so a loading display can be shown without a callback.
         */
        fun showLoading(msg: String, callBack: LoadingCackBacll?)

        fun hideLoading()
    }

    /**
     * Minimal side of the contract, holding only the presenter reference that
     * MainView.setupDownloadPresenter receives.
     */
    interface View {
        var downloadPresenter: Presenter?

    }

    interface Presenter {

        fun bindService(activity: Activity)

        fun unbindService(activity: Activity)

        fun startAllTask(type: XLThunderService.TaskItemType)

        fun resumeTask(task: TaskItem)

        fun resumeTaskList(tasks: List<TaskItem>)

        fun pauseTask(task: TaskItem)

        fun pauseTaskList(pauseLists: List<TaskItem>)

        fun pauseAllTask(type: XLThunderService.TaskItemType)

        /**
         * The single and list delete variants take the same listType and deleteWithFile
         * parameters. delAllTask takes the matching pair without a task argument.
         */
        fun deleteTask(
            task: TaskItem,
            listType: XLThunderService.TaskItemType,
            deleteWithFile: Boolean
        )

        fun deleteTaskList(
            tasks: List<TaskItem>,
            listType: XLThunderService.TaskItemType,
            deleteWithFile: Boolean
        )


        fun delAllTask(listType: XLThunderService.TaskItemType, delFile: Boolean)

        /**
         * Returns a nullable list, so callers must handle null as well as an empty list.
         */
        fun loadStartTaskList(listType: XLThunderService.TaskItemType): List<TaskItem>?

        fun addDownloadUrl(downloadUrl: String)

        fun addThunderDownloadUrl(downloadUrl: String)

        fun setupDownloadDialog(url:String)

        fun getMagnetInfo(url:String)

        fun stopGetMagnet()

        fun getTorrentInfo(url: String)

        fun getHttpTorrent(url: String)

        /**
         * fileIndex uses the concrete ArrayList type, not List, so implementers receive a mutable
         * list of indexes.
         */
        fun addTorrenttask(title: String, path: String, fileIndex: ArrayList<Int>)

        fun getBtVideoFile(task: TaskItem)

        /**
         * Returns the parsed items directly. getDownloadableFromHtml and
         * handlefetchDownloadableList take the same html but return nothing.
         */
        fun getDownloadableList(html: String): List<OZMenuItem>?

        fun getDownloadableFromHtml(html: String)

        fun handlefetchDownloadableList(html: String)

        fun showDownloadableList(content: String)

        /**
         * Synchronous Boolean query, unlike the other presenter calls, which return Unit.
         */
        fun isFullQueue(): Boolean

        fun startPlay(task: TaskItem)

        /**
         * playerFile is nullable, so the call can be made without a specific torrent file.
         */
        fun startPlayBtFile(task: TaskItem, playerFile: TorrentFileInfo?)

        fun startPlayRecord(item: PlayRecord)

        fun startTottentPlayNow(title: String, playUrl: String, index: Int)

        fun startThunderPlayNow(url: String)

        fun stopPlay()


    }
}
