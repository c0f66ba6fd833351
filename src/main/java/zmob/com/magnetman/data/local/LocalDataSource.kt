/*
 * Serves as the app's local storage layer: one shared instance holds DAOs for download tasks,
 * websites, play records, web history, search records, movie resources and search tips. Each
 * public method wraps its DAO work in a Runnable and submits it to the disk IO executor, so the
 * caller's thread never blocks. Methods that report back post their callback onto the main thread
 * executor once the query is done. Write-only methods return at once and give no completion
 * signal, so whether a read made right after a write sees it depends on how diskIO() schedules its
 * work.
 */
package zmob.com.magnetman.data.local

import android.content.Context
import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.autoCompelete.SearchTipsDataBase
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItemDataBase
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.playRecord.PlayRecordDataBase
import zmob.com.magnetman.data.local.resource.MoviesResource
import zmob.com.magnetman.data.local.resource.MoviesResourceDataBase
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.local.searchRecord.SearchRecordDataBase
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.webHistory.WebHistoryDataBase
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteDataBase
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.data.utils.AppExecutors

/**
 * Methods that take a nullable argument return quietly on null. No callback fires in that case,
 * except in getPlayRecord.
 */
class LocalDataSource(context: Context) :
    LocalDataSourceInterface {


    companion object {
        var TAG: String = LocalDataSource::class.java.toString()
        /**
         * Volatile lets the unlocked first check in getInstance see either null or a fully built
         * instance.
         */
        @Volatile
        private var INSTANCE: LocalDataSource? = null
        /**
         * Double-checked lazy creation. Only the context given on the first call is used to open
         * the databases; later calls return the same object and ignore their context argument.
         */
        fun getInstance(context: Context): LocalDataSource {
            if (INSTANCE == null) {
                synchronized(TaskItem::class) {
                    // Second check under the lock: if two threads both passed the outer check,
                    // only the first one to get the lock constructs the instance.
                    if (INSTANCE == null) INSTANCE = LocalDataSource(context)
                }
            }

            // Non-null here, because either an earlier call or the block above assigned INSTANCE.
            return INSTANCE!!
        }
    }

    /**
     * Each DAO is fetched once, at construction, from its database's getInstance, using the
     * constructor's context.
     */
    private val mTaskItemDao = TaskItemDataBase.getInstance(context).mTaskItemDao()
    private val mWebsiteDao = WebsiteDataBase.getInstance(context).mWebsiteDao()
    private val mPlayRecordDao = PlayRecordDataBase.getInstance(context).mPlayRecordDao()
    private val mWebHistoryDao = WebHistoryDataBase.getInstance(context).mWebHistoryDao()
    private val mSearchRecordDao = SearchRecordDataBase.getInstance(context).mSearchRecordDao()

    private val mMoviesResourceDao = MoviesResourceDataBase.getInstance(context).mMoviesResourceDao()
    private val mSearchTipsDao = SearchTipsDataBase.getInstance(context).mSearchTipsDao()

    /**
     * Every background job in this class runs through this one AppExecutors, created per
     * LocalDataSource.
     */
    private val mAppExecutors = AppExecutors()

    /**
     * The existence check and the insert run in the same runnable. A task whose hash is already
     * stored is not inserted, and onTaskItemExist fires instead of onTaskItemAdded.
     */
    override fun addTask(task: TaskItem, cb: LocalDataSourceInterface.AddTaskItemCallBack) {

        val runnable =
            Runnable {
                if (mTaskItemDao.getTaskByHash(task.hash) != null) {
                    mAppExecutors.mainThread().execute {
                        cb.onTaskItemExist()
                    }

                } else {
                    mTaskItemDao.addTask(task)
                    mAppExecutors.mainThread().execute {
                        cb.onTaskItemAdded(task)
                    }
                }
            }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Callers never receive an empty list: no rows leads to onDataNotAvailable, otherwise
     * onGetTaskItems gets every task.
     */
    override fun getAllTask(cb: LocalDataSourceInterface.GetAllTaskCallback) {
        val runnable = Runnable {
            val alltask = mTaskItemDao.getAll()
            mAppExecutors.mainThread().execute {
                if (alltask.isEmpty()) {
                    cb.onDataNotAvailable()
                } else {
                    cb.onGetTaskItems(alltask)
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)


    }

    /**
     * Deletes the task row and then every play record keyed by the task's hash, so no playback
     * history outlives its task.
     */
    override fun delTask(task: TaskItem) {
        val runnable = Runnable {
            synchronized(task) {
                mTaskItemDao.delete(task)
                mPlayRecordDao.delPlayRecordByTaskHash(task.hash)
            }
        }
        mAppExecutors.diskIO().execute(runnable)

    }

    override fun delTaskList(tasks: List<TaskItem>) {
        // The caller's list is copied before queuing, so the caller adding or removing entries
        // later does not change which tasks are deleted. The TaskItem objects themselves are
        // shared.
        val threadSafeList = ArrayList<TaskItem>()
        threadSafeList.addAll(tasks)
        val runnable = Runnable {
            synchronized(threadSafeList) {
                for (task in threadSafeList) {
                    mTaskItemDao.delete(task)
                    mPlayRecordDao.delPlayRecordByTaskHash(task.hash)
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)

    }

    /**
     * Fire-and-forget: no callback reports when or whether the update finished.
     */
    override fun updateTask(task: TaskItem) {
        val runnable = Runnable { mTaskItemDao.updateTask(task) }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Updates tasks one at a time in list order, from a copy of the caller's list taken at call
     * time.
     */
    override fun updateTaskList(tasks: List<TaskItem>) {
        val threadSafeList = ArrayList<TaskItem>()
        threadSafeList.addAll(tasks)

        val runnable = Runnable {
            synchronized(threadSafeList) {
                for (task in threadSafeList) {
                    mTaskItemDao.updateTask(task)
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Before saving, any task that is DOWNLOADING or INIT is switched to PAUSE, and every other
     * status is written unchanged. For statuses [DOWNLOADING, INIT, PAUSE] the stored result is
     * [PAUSE, PAUSE, PAUSE]. The change is made on the caller's own TaskItem objects, on the disk
     * thread.
     */
    override fun updateTaskListWithPause(tasks: List<TaskItem>) {
        val threadSafeList = ArrayList<TaskItem>()
        threadSafeList.addAll(tasks)

        val runnable = Runnable {
            synchronized(threadSafeList) {
                for (task in threadSafeList) {
                    if (task.taskStatus == TaskStatus.DOWNLOADING ||
                        task.taskStatus == TaskStatus.INIT
                    ) {
                        task.taskStatus = TaskStatus.PAUSE
                    }
                    mTaskItemDao.updateTask(task)
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }




    /**
     * The duplicate check is by website_url alone, whatever its type. A url already stored under
     * any WebsiteType reports onFavoriteExist and adds nothing. A null cb still lets the insert
     * happen.
     */
    override fun addWebsite(web: Website?, cb: LocalDataSourceInterface.AddWebsiteCallBack?) {
        if (web == null) {
            return
        }
        val runnable = Runnable {
            if (mWebsiteDao.getWebSiteByUrl(web.website_url) != null) {
                mAppExecutors.mainThread().execute {
                    cb?.onFavoriteExist()
                }
            } else {
                mWebsiteDao.addWebsite(web)
                mAppExecutors.mainThread().execute {
                    cb?.onFavoriteAdded(web)
                }
            }
        }

        mAppExecutors.diskIO().execute(runnable)
    }


    /**
     * Null is ignored; otherwise the row is deleted on the disk thread with no callback.
     */
    override fun delWebsite(web: Website?) {
        if (web == null) {
            return
        }
        val runnable = Runnable {
            mWebsiteDao.delete(web)
        }
        mAppExecutors.diskIO().execute(runnable)

    }

    override fun updateWebsite(web: Website?) {
        if (web == null) {
            return
        }
        val runnable = Runnable {
            mWebsiteDao.updateWebsite(web)
        }
        mAppExecutors.diskIO().execute(runnable)

    }


        /**
         * Only websites of the given type are returned; an empty result goes to onDataNotAvailable
         * instead of an empty list.
         */
        override fun getAllWebsite(type: WebsiteType, cb: LocalDataSourceInterface.GetAllWebsiteCallback) {
            val runnable = Runnable {
                val websites = mWebsiteDao.getAll(type)
                mAppExecutors.mainThread().execute {
                    if (websites.isEmpty()) {
                        cb.onDataNotAvailable()
                    } else {
                        cb.onGetFavoriteItems(websites)
                    }
                }
            }
            mAppExecutors.diskIO().execute(runnable)
        }

    /**
     * The lookup is by url; only a FAVORITE row with this url yields true.
     */
    override fun isInfavorte(url: String, cb: LocalDataSourceInterface.isInFavoriteCallback) {
        val runnable = Runnable {
            val web = mWebsiteDao.getWebSiteByUrl(url)
            mAppExecutors.mainThread().execute {
                if (web == null || web.website_type != WebsiteType.FAVORITE) {
                    cb.onGetisInFavorite(false)
                } else {
                    cb.onGetisInFavorite(true)
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Deletes only FAVORITE rows with this url; rows of other types with the same url stay.
     */
    override fun unFavoriteWebsite(url: String) {
        val runnable = Runnable {
            mWebsiteDao.deleteWebSiteBy(url, WebsiteType.FAVORITE)
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Removes favorites in bulk through the DAO, with no callback.
     */
    override fun delAllFavorite() {
        val runnable = Runnable {
            mWebsiteDao.delAllFavorite()
        }
        mAppExecutors.diskIO().execute(runnable)
    }



    /**
     * A null record returns without calling cb.
     */
    override fun addPlayRecord(record: PlayRecord?, cb: LocalDataSourceInterface.AddPlayRecordCallBack?) {
        if (record == null) {
            return
        }
        val runnable = Runnable {
            // Play records are looked up by task hash plus file index, so playFileIndex must be
            // non-null. If a record exists, the callback gets the stored record, not the one
            // passed in. The key is the task hash alone, so another file's record of the task
            // is replaced.
            val exist = mPlayRecordDao.getPlayRecordByTaskItemHash(record.taskHash, record.playFileIndex!!)
            if (exist != null) {
                mAppExecutors.mainThread().execute {
                    cb?.onPlayRecordExist(exist)
                }
            } else {

                    mPlayRecordDao.delPlayRecordByTaskHash(record.taskHash)
                    mPlayRecordDao.addRecord(record)
                    mAppExecutors.mainThread().execute {
                        cb?.onPlayRecordAdded(record)
                    }

            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    override fun delPlayRecord(record: PlayRecord?) {
        if (record == null) {
            return
        }
        val runnable = Runnable {
            mPlayRecordDao.deletePlayRecord(record)
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Unlike getAllTask, the list is passed on even when empty; there is no separate not-available
     * path.
     */
    override fun getAllPlayRecord(cb: LocalDataSourceInterface.GetAllPlayRecordCallback) {
        val runnable = Runnable {
            val record = mPlayRecordDao.getAll()
            mAppExecutors.mainThread().execute {
                cb.onPlayRecordItems(record)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    override fun updatePlayRecord(record: PlayRecord?) {
        if(record == null){
            return
        }

        val runnable = Runnable {
            mPlayRecordDao.updateRecord(record)
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * With a null task the callback still fires, with null, posted straight to the main thread
     * without touching the disk executor. Otherwise the lookup is by the task's hash plus
     * playBTIndex, and its result may also be null.
     */
    override fun getPlayRecord(task: TaskItem?, playBTIndex: Int, cb: LocalDataSourceInterface.GetPlayRecordCallback) {
        if(task == null){
            mAppExecutors.mainThread().execute {
                cb.onPlayRecordItem(null)
            }
            return
        }

        val runnable = Runnable {
            val record = mPlayRecordDao.getPlayRecordByTaskItemHash(task.hash, playBTIndex)
            mAppExecutors.mainThread().execute {
                cb.onPlayRecordItem(record)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }


    /**
     * Null or empty input queues nothing. The runnable walks the caller's list itself, not a copy,
     * deleting records one by one.
     */
    override fun delPlayRecordList(lists: List<PlayRecord>?) {
        if(lists == null || lists.isEmpty()){
            return
        }

        val runnable = Runnable {
            for (record in lists) {
                mPlayRecordDao.deletePlayRecord(record)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }


    override fun delAllPlayRecord() {
        val runnable = Runnable {
            mPlayRecordDao.delAllPlayRecord()
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Each insert is followed in the same runnable by clearOverSizeItem, so the trim runs after
     * every added history item.
     */
    override fun addWebHistory(item: WebHistory?) {
        if(item == null){
            return
        }

        val runnable = Runnable {
            mWebHistoryDao.addWebHistory(item)
            mWebHistoryDao.clearOverSizeItem()
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    override fun delAllWebHistory() {
        val runnable = Runnable {
            mWebHistoryDao.deleteAllWebHistory()
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    override fun getAllWebHistory(cb: LocalDataSourceInterface.GetAllWebHistoryCallback) {
        val runnable = Runnable {
            val items = mWebHistoryDao.getAll()
            mAppExecutors.mainThread().execute {
                cb.onWebHistoryItems(items)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Works as an upsert by keyword. A known keyword only gets modeitydate set to the current
     * time. A new keyword is stored with a null first field and the current time. Searching "abc"
     * twice therefore leaves one row, whose time is that of the second search.
     */
    override fun addSearchRecord(keyword: String?) {
        if(keyword == null){
            return
        }
        val runnable = Runnable {
            val record = mSearchRecordDao.getSearchRecordByKeyword(keyword)
            if(record != null){
                record.modeitydate = System.currentTimeMillis()
                mSearchRecordDao.updateSearchRecord(record)
            }else{
                val newrecord = SearchRecord(null, keyword, System.currentTimeMillis())
                mSearchRecordDao.addSearchRecord(newrecord)
            }
        }

        mAppExecutors.diskIO().execute(runnable)

    }

    override fun delAllSearchRecord() {
        val runnable = Runnable {
            mSearchRecordDao.delAllSearchRecord()
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    override fun getAllSearchRecord(cb: LocalDataSourceInterface.GetAllSearchRecordCallback) {
        val runnable = Runnable {
            val items =  mSearchRecordDao.getAll()
            mAppExecutors.mainThread().execute {
                cb.onSearchRecordItems(items)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Inserts with no existence check and no callback; getMoviesResource is the way to test for a
     * hash first.
     */
    override fun addMoviesResource(item: MoviesResource) {
        val runnable = Runnable {
            mMoviesResourceDao.add(item)
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Only existence is reported: onItemExist if the DAO returns a row for this hash,
     * onItemNotExist otherwise. The row itself is not passed on.
     */
    override fun getMoviesResource(hash: Int, cb: LocalDataSourceInterface.GetUploadMoviesResourceCallback) {
        val runnable = Runnable {
            val it = mMoviesResourceDao.getItem(hash)
            mAppExecutors.mainThread().execute {
                if(it != null){
                    cb.onItemExist()
                }else{
                    cb.onItemNotExist()
                }
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * The count is queried even when cb is null; only the delivery is skipped.
     */
    override fun getTipCount(cb: LocalDataSourceInterface.SearchTipsCallBack?) {
        val runnable = Runnable {
            val count = mSearchTipsDao.getTipsCount()
            mAppExecutors.mainThread().execute {
                if(cb != null) cb.getTipsCountDone(count)
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * A non-null result from the DAO is copied into a new mutable list before delivery; a null
     * result is passed on as null.
     */
    override fun getTipsByWord(word: String, cb: LocalDataSourceInterface.SearchTipsCallBack?) {
        val runnable = Runnable {
            val tips = mSearchTipsDao.getWord(word)
            mAppExecutors.mainThread().execute {
                if(cb != null) cb.getTipsByName(tips?.toMutableList())
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }

    /**
     * Replaces the whole tips table: all rows are deleted, then lists is inserted, and updateDone
     * is posted only after both steps. An empty lists leaves the table empty.
     */
    override fun updateSearchtips(lists: List<SearchTips>, cb: LocalDataSourceInterface.SearchTipsCallBack?) {
        val runnable = Runnable {
            mSearchTipsDao.deleteAll()
            mSearchTipsDao.insertAll(lists)
            mAppExecutors.mainThread().execute {
                if(cb != null) cb.updateDone()
            }
        }
        mAppExecutors.diskIO().execute(runnable)
    }


}
