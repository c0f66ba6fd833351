/*
 * Declares the contract for the app's local store of download tasks, play records, saved websites,
 * movie resources, web history, search records and search tips. Every read hands its result to a
 * callback interface rather than returning it. Writes return nothing. Adds report new, existing or
 * unavailable outcomes through their own callbacks.
 */
package zmob.com.magnetman.data.local.downloadtaskItem

import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.resource.MoviesResource
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType

interface LocalDataSourceInterface {

    /**
     * Offers a list outcome and a separate no-data outcome, so callers should handle both.
     */
    interface GetAllTaskCallback {

        fun onGetTaskItems(tasks: List<TaskItem>)

        fun onDataNotAvailable()
    }

    interface GetAllWebsiteCallback {

        fun onGetFavoriteItems(tasks: List<Website>)

        fun onDataNotAvailable()
    }

    interface GetAllPlayRecordCallback {

        /**
         * The list is nullable, so receivers must handle null as well as empty.
         */
        fun onPlayRecordItems(records: List<PlayRecord>?)
    }

    interface GetPlayRecordCallback {

        fun onPlayRecordItem(record: PlayRecord?)
    }

    interface AddWebsiteCallBack {

        fun onFavoriteAdded(task: Website)
        fun onFavoriteExist()
        fun onDataNotAvailable()
    }

    interface AddTaskItemCallBack {

        fun onTaskItemAdded(task: TaskItem)
        fun onTaskItemExist()
        fun onDataNotAvailable()
    }

    /**
     * Unlike onTaskItemExist, the existing-record outcome carries a PlayRecord.
     */
    interface AddPlayRecordCallBack {

        fun onPlayRecordAdded(record: PlayRecord)
        fun onPlayRecordExist(record: PlayRecord)
        fun onDataNotAvailable()
    }

    fun getAllTask(cb: GetAllTaskCallback)

    fun addTask(task: TaskItem, cb: AddTaskItemCallBack)

    fun updateTask(task: TaskItem)

    fun updateTaskList(task: List<TaskItem>)

    fun updateTaskListWithPause(task: List<TaskItem>)

    fun delTask(task: TaskItem)

    fun delTaskList(tasks: List<TaskItem>)

    fun addPlayRecord(record: PlayRecord?,cb:AddPlayRecordCallBack?)

    fun getAllPlayRecord(cb: GetAllPlayRecordCallback)

    /**
     * A record is looked up by a nullable task together with a playBTIndex.
     */
    fun getPlayRecord(task: TaskItem?,playBTIndex:Int,cb:GetPlayRecordCallback)

    fun updatePlayRecord(record: PlayRecord?)

    fun delPlayRecord(record: PlayRecord?)

    fun delPlayRecordList(lists: List<PlayRecord>?)

    fun delAllPlayRecord()

    fun addWebsite(web: Website?, cb: AddWebsiteCallBack?)

    fun getAllWebsite(type: WebsiteType, cb: GetAllWebsiteCallback)

    fun updateWebsite(web: Website?)

    fun delWebsite(web: Website?)

    /**
     * Favourite checks and unFavoriteWebsite are keyed by a URL string rather than a Website
     * object, and the answer comes back as a Boolean.
     */
    fun isInfavorte(url:String,cb:isInFavoriteCallback)

    fun unFavoriteWebsite(url:String)

    fun delAllFavorite()

    interface isInFavoriteCallback {

        fun onGetisInFavorite(isInFav: Boolean)
    }

    fun addMoviesResource(item: MoviesResource)

    /**
     * Looks up by an Int hash and reports only whether an item exists, never the item itself.
     */
    fun getMoviesResource(hash:Int,cb:GetUploadMoviesResourceCallback)

    fun addWebHistory(item: WebHistory?)

    fun getAllWebHistory(cb: GetAllWebHistoryCallback)

    fun delAllWebHistory()

    interface GetUploadMoviesResourceCallback{
        fun onItemExist()

        fun onItemNotExist()
    }

    interface GetAllWebHistoryCallback {

        fun onWebHistoryItems(records: List<WebHistory>?)
    }

    fun addSearchRecord(keyword: String?)

    fun getAllSearchRecord(cb: GetAllSearchRecordCallback)

    fun delAllSearchRecord()

    interface GetAllSearchRecordCallback {

        fun onSearchRecordItems(records: List<SearchRecord>?)
    }

    /**
     * One callback type serves getTipsByWord, getTipCount and updateSearchtips, with one method
     * per kind of result; cb is nullable in all three.
     */
    interface SearchTipsCallBack {
        fun updateDone()
        fun getTipsByName(tips: MutableList<SearchTips>?)
        fun getTipsCountDone(count: Int)
    }

    fun getTipsByWord(word:String,cb:SearchTipsCallBack?)
    fun getTipCount( cb:SearchTipsCallBack?)
    fun updateSearchtips(lists: List<SearchTips>,cb: SearchTipsCallBack?)

}
