/*
 * Base activity that acts as the main download view for a MainDownloadPresenter and turns
 * presenter events into dialogs, messages and player launches. A subclass passes its tab views to
 * setupDownloadPresenter, and the presenter is then bound to the service in onResume and unbound
 * in onPause, so binding lasts only while the activity is in the foreground. Every user choice in
 * the add-download, torrent and file-picker dialogs is sent back to the presenter. Text messages
 * go out as EventBus events instead of being shown here. The play-now flow opens a loading dialog
 * on start and closes it when a play URL or an error arrives. Most task callbacks have empty
 * bodies and are left for subclasses to override.
 */
package zmob.com.magnetman.ui.download.downloadPresenter

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.xunlei.downloadlib.parameter.TorrentFileInfo
import com.xunlei.downloadlib.parameter.TorrentInfo

import org.greenrobot.eventbus.EventBus

import zmob.com.magnetman.R
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.playRecord.PlayTorrentFileInfo
import zmob.com.magnetman.other.Utils.ErrorCodeToString
import zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog.AddTorrentDownloadDialog
import zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog.AddTorrentSelectCallBack
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialogCallBack
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingCackBacll
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingDialog
import zmob.com.magnetman.other.view.dialog.selectDownloadVideoFileDialog.OZMenuItem
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectDownloadVideoCallBack
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectDownloadVideoFileDialog
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectVideoCallBack
import zmob.com.magnetman.other.view.dialog.selectVideoFileDialog.SelectVideoFileDialog
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.main.MainActivity
import zmob.com.magnetman.ui.player.TacoPlayerActivity

open class BaseDownloadActivity: AppCompatActivity(),MainDownloadContract.MainView {
    /**
     * Holds only the most recently created loading dialog, and that is the one hideLoading
     * dismisses.
     */
    override var loadingDialog:LoadingDialog?=null
    override var downloadPresenter:MainDownloadContract.Presenter?=null
    /**
     * Until this runs, downloadPresenter is null and every presenter call here, including
     * bindService in onResume, does nothing because of the ?. calls.
     */
    override fun setupDownloadPresenter(vararg views:MainDownloadContract.View) {
        downloadPresenter = MainDownloadPresenter(this, views.asList())
    }

    /**
     * Starts the service with an explicit intent. Binding is done separately by the presenter in
     * onResume.
     */
    override fun startService() {
        startService(Intent(this,XLThunderService::class.java))
    }

    override fun onServiceConnect() {

    }

    /**
     * Posts a non-error message with an empty title that confirms the task was added.
     */
    override fun onAddTaskItem(task: TaskItem) {
        val addDone = resources.getString(R.string.broswer_title_add_done)
        showMessage("",addDone)
    }

    override fun onRemoveTaskItem(task: TaskItem, type: XLThunderService.TaskItemType) {

    }

    override fun onRemoveTaskItemLists(tasks: List<TaskItem>, type: XLThunderService.TaskItemType) {

    }

    override fun onUpdateTaskItem(task: TaskItem) {

    }

    override fun onUpdateTaskItemList(task: List<TaskItem>) {

    }

    override fun onCompeleteTaskItem(task: TaskItem) {

    }

    override fun onErrorTaskItem(task: TaskItem) {

    }

    override fun onPauseTaskItem(task: TaskItem) {

    }

    override fun onRemuseTaskItem(task: TaskItem) {

    }

    override fun onPauseTaskItemList(task: List<TaskItem>) {

    }

    override fun onRemuseTaskItemList(task: List<TaskItem>) {

    }

    /**
     * Opens the loading dialog that onPlayNowTaskStartPlayUrl or onPlayNowTaskError later closes.
     * Cancelling it asks the presenter to stop playback.
     */
    override fun onPlayNowTaskStart(task: TaskItem) {
        val context =MyApp.instance.applicationContext
        val title = context.resources.getString(R.string.dialog_ready_to_play)
        showLoading(title,object :LoadingCackBacll{
            override fun onLoadingDialogCancel() {
                downloadPresenter?.stopPlay()
            }
        })

    }


    override fun onPlayNowTaskStartPlayUrl(task: TaskItem?, playUrl: String?, torrentFileInfo: TorrentFileInfo?) {
        // Closes the dialog opened in onPlayNowTaskStart whether or not playback can start.
        hideLoading()
        if(task ==null || playUrl == null){
            val title = MyApp.instance.applicationContext.getString(R.string.notification_error)
            // With no task the error detail is empty, giving "<failed text>:". With a task present
            // but a null URL, the detail comes from the task's taskErrorCode.
            val errorString = if (task == null) "" else ErrorCodeToString.getErrorString(task.taskErrorCode,MyApp.instance.applicationContext)
            showErrorMessage(title,"${MyApp.instance.applicationContext.getString(R.string.home_play_error_faild)}:${errorString}")
            return
        }else {
            // Only the file index and file name are copied into the player's own type. The extra
            // is left out entirely when no torrent info was supplied.
            var torrent : PlayTorrentFileInfo? =null
            if(torrentFileInfo != null){
                torrent = PlayTorrentFileInfo()
                torrent.mFileIndex = torrentFileInfo.mFileIndex
                torrent.mFileName = torrentFileInfo.mFileName
            }
            val intent = Intent(this, TacoPlayerActivity::class.java)
            intent.putExtra(TacoPlayerActivity.INTENT_TASK_ITEM_TAG,task)
            intent.putExtra(TacoPlayerActivity.INTENT_PLAY_URL_TAG,playUrl)
            if(torrent != null){
                intent.putExtra(TacoPlayerActivity.INTENT_PLAY_TORRENT_INFO,torrent)
            }
            startActivity(intent)
        }

    }

    override fun onPlayNowTaskChangeUrl(task: TaskItem?, newPlayUrl: String?, torrentFileInfo: TorrentFileInfo?) {
    }

    /**
     * Same failure message as the null-URL case, but the detail always comes from the task's error
     * code.
     */
    override fun onPlayNowTaskError(task: TaskItem) {
        hideLoading()
        val title = MyApp.instance.applicationContext.getString(R.string.notification_error)
        showErrorMessage(title,"${MyApp.instance.applicationContext.getString(R.string.home_play_error_faild)}:${ErrorCodeToString.getErrorString(task.taskErrorCode,MyApp.instance.applicationContext)}")
    }

    override fun onPlayNowTaskUpdate(task: TaskItem) {

    }


    override fun onPlayNowTaskCompelete(task: TaskItem) {

    }

    override fun onDownloadCompeleteTaskItem(task: TaskItem) {

    }


    override fun showDownloadableCount(size: Int) {

    }

    /**
     * A null list and an empty list both produce a message posted with the error flag. Otherwise,
     * picking an entry sends its url to addDownloadUrl.
     */
    override fun showDownloadableList(list: List<OZMenuItem>?) {
        if(list ==null || list.size ==0){
            val title = MyApp.instance.applicationContext.resources.getString(R.string.message)
            val message = MyApp.instance.applicationContext.resources.getString(R.string.broswer_no_downloadable)
            showErrorMessage(title,message)
        }else {
            SelectDownloadVideoFileDialog().apply {
                this.lists = list
                setmSelectVideoCallBack(object :SelectDownloadVideoCallBack{
                    override fun onSelectVideoIndex(downloadVideo: OZMenuItem) {
                        downloadPresenter?.addDownloadUrl(downloadVideo.url)
                    }

                    override fun onDialogDismiss() {

                    }
                })
            }.show(supportFragmentManager)
        }
    }

    /**
     * The same url goes to the presenter whichever choice is made. It is streamed through
     * startThunderPlayNow or queued through addThunderDownloadUrl.
     */
    override fun showDownloadDialog(title: String, url: String) {
        AddDownloadDialog().apply {
            this.title = title
            this.url = url
            this.setAddDownloadDialogCallBack(object :AddDownloadDialogCallBack{
                override fun onAddPlayNow(url: String) {
                    downloadPresenter?.startThunderPlayNow(url)
                }

                override fun onAddDownload(url: String) {
                    downloadPresenter?.addThunderDownloadUrl(url)
                }

                override fun onDialogDismiss() {

                }
            })
        }.show(supportFragmentManager)
    }

    /**
     * Picking a file from the BT task's list starts playing that file of the same task.
     */
    override fun showBtVideoFile(task: TaskItem, lists: List<TorrentFileInfo>) {
        SelectVideoFileDialog().apply {
            this.lists = lists
            this.setmSelectVideoCallBack(object :SelectVideoCallBack{
                override fun onSelectVideoIndex(video: TorrentFileInfo) {
                    downloadPresenter?.startPlayBtFile(task,video)
                }
                override fun onDialogDismiss() {

                }
            })

        }.show(supportFragmentManager)
    }

    /**
     * The dialog gives two outcomes. A single index starts play-now for that file, and a list of
     * indexes adds a torrent task limited to those files, both with the original title and url.
     */
    override fun showTorrentInfo(title: String, url: String, torrentInfo: TorrentInfo) {
        AddTorrentDownloadDialog().apply {
            this.title = title
            this.torrentInfo = torrentInfo
            this.setAddTorrentSelectCallBack(object :AddTorrentSelectCallBack{
                override fun onSelectTorrentPlayIndex(index: Int) {
                    downloadPresenter?.startTottentPlayNow(title,url,index)
                }

                override fun onSelectTorrentIndex(index: ArrayList<Int>) {
                    downloadPresenter?.addTorrenttask(title,url,index)
                }

                override fun onDialogDismiss() {

                }
            })
        }.show(supportFragmentManager)

    }

    /**
     * The last argument of showMassageEvent is the error flag. This method and showErrorMessage
     * differ only in passing false or true.
     */
    override fun showMessage(title:String,message:String){
        EventBus.getDefault().post(MainActivity.showMassageEvent(title,message,false))
    }

    override fun showErrorMessage(title: String, message: String) {
        EventBus.getDefault().post(MainActivity.showMassageEvent(title,message,true))

    }

    /**
     * A new dialog is built on each call and stored in loadingDialog. cb is passed to the dialog
     * as its cancel callback, and setCancelOutside is set to false.
     */
    override fun showLoading(message:String,cb:LoadingCackBacll?){
        loadingDialog = LoadingDialog().apply {
            title = message
            setCancelOutside(false)
            setOnLoadingCackBacll(cb)
        }
        loadingDialog!!.show(supportFragmentManager)
    }

    override fun hideLoading(){
        loadingDialog?.dismiss()
    }

    /**
     * Unbinding here pairs with the bind in onResume, so each resume binds the service once and
     * each pause unbinds it once.
     */
    override fun onPause() {
        super.onPause()
        downloadPresenter?.unbindService(this)
    }

    override fun onResume() {
        super.onResume()
        downloadPresenter?.bindService(this)
    }

}
