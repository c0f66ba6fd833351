/*
 * Declares the callbacks the download screens implement: View switches tabs and toggles the
 * downloading menu, DownloadingView keeps the in-progress task list in step through add, update
 * and remove calls and takes bulk pause, start and delete requests, and CompeleteView does the
 * same for finished tasks.
 */
package zmob.com.magnetman.ui.download

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

interface DownloadContract {
    interface View{
        fun switchTab(index:Int)
        fun showDownloadingMoreMenu(show:Boolean)
    }
    interface DownloadingView{
        fun addTaskItem(taskItem: TaskItem)
        fun addTaskItems(lists:List<TaskItem>)
        fun updatedDownload(taskItem: TaskItem)
        fun updatedDownloads(tasks:List<TaskItem>)
        fun removeTaskItem(taskItem: TaskItem)
        fun removeTaskItemList(tasks:List<TaskItem>)
        fun fetchDownloadingList()
        /**
         * The list is nullable, so implementers must handle a null load as well as an empty one.
         */
        fun loadDownloading(lists:List<TaskItem>?)
        /**刷新适配器*/
        fun requestRefreshAdapter()
        fun requestPauseAll()
        fun requestStartAll()
        fun requestDeleteAll()
    }
    interface CompeleteView{
        fun addTaskItem(taskItem: TaskItem)
        fun fetchDownloadDoneList()
        fun loadCompelete(lists:List<TaskItem>?)
        fun removeTaskItem(taskItem: TaskItem)
        fun removeTaskItemList(tasks:List<TaskItem>)
    }
}
