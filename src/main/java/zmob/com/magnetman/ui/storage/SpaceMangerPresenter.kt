/*
 * Computes storage figures and pushes each one to the view: free and total space of the download
 * cache directory, the count and size of downloading and of completed tasks, the counts of play
 * records, web history and favourites, and the size of the cache folders. start() runs every query
 * in turn. cleanAll() runs every clean step, clears Glide's image caches, then calls start() again
 * so the view shows the new figures. Task data comes through downloadPresenter, so those figures
 * and deletions are skipped until it is assigned. Record counts arrive through LocalDataSource
 * callbacks.
 */
package zmob.com.magnetman.ui.storage

import android.app.Activity
import android.content.Context

import com.bumptech.glide.Glide

import java.io.File

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.data.local.webHistory.WebHistory
import zmob.com.magnetman.data.local.website.Website
import zmob.com.magnetman.data.local.website.WebsiteType
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.data.utils.AppExecutors
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract

/**
 * The init block makes this object the view's presenter, so the view is wired up as soon as it is
 * constructed.
 */
class SpaceMangerPresenter (val context: Context, val activity : Activity, val view : SpaceManagerContract.View):
        SpaceManagerContract.Presenter {
    /**
     * Assigned from outside. While it is null, the task info methods never call the view and the
     * task clean methods do nothing.
     */
    override var downloadPresenter: MainDownloadContract.Presenter?=null
    private var  settingsManager :  SettingsManager
    private var mAppExecutors : AppExecutors
    init {
        settingsManager = SettingsManager(this.context)
        view.presenter = this
        mAppExecutors = AppExecutors()
    }
    override fun start() {
        getTotalNRemainSpace()
        getDownloadingInfo()
        getCompeleteInfo()
        getPlayRecordInfo()
        getBroswerRecordInfo()
        getBroswerFavoriteInfo()
        getCacheFileInfo()
    }

    override fun getTotalNRemainSpace() {
        // Uses the cache directory chosen in preferences, or the default cache directory when none
        // is stored.
        val downloadDir = settingsManager.getString(context.getString(R.string.pref_key_cache_dir),
                SettingsManager.default.getCacheDir( context))
        val fp =  File(downloadDir)
        // java.io.File reports 0 for free and total space when the path does not name an existing
        // partition, so a missing directory shows as 0 of 0.
        val freeSpace = fp.freeSpace
        val totalSpace = fp.totalSpace
        view.showTotalSpace(totalSpace,freeSpace, StorgeUtils.isPathInSDCard(fp.absolutePath,context) )
    }

    override fun getDownloadingInfo() {
        // Downloading tasks are measured by bytes downloaded so far. For example, tasks at 100 and
        // 250 bytes give count 2 and size 350. If the list is null, the view is not updated.
        downloadPresenter?.loadStartTaskList(XLThunderService.TaskItemType.DOWNLOADING)?.let {
            var size = 0L
            var count = 0
            it.forEach {
                size += it.taskDowenloadedSize
                count ++
            }
            view.showDownloadingInfo(count,size)
        }
    }

    override fun getCompeleteInfo() {
        // Completed tasks are measured by their total size rather than by their downloaded size.
        downloadPresenter?.loadStartTaskList(XLThunderService.TaskItemType.COMPELETE)?.let {
            var size = 0L
            var count = 0
            it.forEach {
                size += it.taskTotalSize
                count ++
            }
            view.showCompeleteInfo(count,size)
        }
    }

    override fun getPlayRecordInfo() {

        LocalDataSource.getInstance(context).getAllPlayRecord(object : LocalDataSourceInterface.GetAllPlayRecordCallback {
            override fun onPlayRecordItems(records: List<PlayRecord>?) {
                // The !! throws if the data source passes a null list.
                view.showPlayRecordInfo(records!!.count())
            }

        })

    }

    override fun getBroswerRecordInfo() {
        LocalDataSource.getInstance(context).getAllWebHistory(object: LocalDataSourceInterface.GetAllWebHistoryCallback {
            override fun onWebHistoryItems(items: List<WebHistory>?) {
                view.showBroswerRecordInfo(items!!.count())
            }
        })
    }

    override fun getBroswerFavoriteInfo() {
        LocalDataSource.getInstance(context).getAllWebsite(WebsiteType.FAVORITE,object:LocalDataSourceInterface.GetAllWebsiteCallback{
            override fun onGetFavoriteItems(tasks: List<Website>) {
                view.showBroswerFavoriteInfo(tasks.count())
            }

            // Reports 0 so the favourites figure is still filled in when no data is available.
            override fun onDataNotAvailable() {
                view.showBroswerFavoriteInfo(0)
            }
        })
    }

    /**
     * Adds up three folders: play-now temp, torrent and screenshot. Each !! throws if the helper
     * returns null for that directory.
     */
    override fun getCacheFileInfo() {
        var cacheSize = 0L
        StorgeUtils.getFolderSize(StorgeUtils.getTempPlayNowDir(context)!!).let {
            cacheSize +=it
        }
        StorgeUtils.getFolderSize(StorgeUtils.getTorrentDir(context)!!).let {
            cacheSize +=it
        }
        StorgeUtils.getFolderSize(StorgeUtils.getTempScreenShotDir(context)!!).let {
            cacheSize +=it
        }
        view.showCacheFileInfo(cacheSize)
    }

    override fun cleanAll() {
        cleanDownloadingFiles()
        cleanCompeleteFiles()
        cleanPlayRecord()
        cleanBroswerRecord()
        cleanBroswerFavorite()
        cleanCacheFiles()
        cleanTempMovies()
        // Glide's disk cache must be cleared off the main thread, so it runs on the disk IO
        // executor. It may still be running when start() refreshes the figures.
        mAppExecutors.diskIO().execute {
            Glide.get(activity).clearDiskCache()
        }
        // Glide's memory cache is cleared on the calling thread, which Glide expects to be the
        // main thread.
        Glide.get(activity).clearMemory()
        start()
    }

    override fun cleanDownloadingFiles() {
        downloadPresenter?.delAllTask(XLThunderService.TaskItemType.DOWNLOADING,true)
    }

    override fun cleanCompeleteFiles() {
        downloadPresenter?.delAllTask(XLThunderService.TaskItemType.COMPELETE,true)
    }

    override fun cleanPlayRecord() {
        LocalDataSource.getInstance(context).delAllPlayRecord()
    }

    override fun cleanBroswerRecord() {
        LocalDataSource.getInstance(context).delAllWebHistory()
    }

    override fun cleanBroswerFavorite() {
        LocalDataSource.getInstance(context).delAllFavorite()
    }

    /**
     * Deletes the same three folders that getCacheFileInfo measures.
     */
    override fun cleanCacheFiles() {
        StorgeUtils.RecursionDeleteFile(StorgeUtils.getTempPlayNowDir(context)!!)
        StorgeUtils.RecursionDeleteFile(StorgeUtils.getTorrentDir(context)!!)
        StorgeUtils.RecursionDeleteFile(StorgeUtils.getTempScreenShotDir(context)!!)

    }

    override fun cleanTempMovies() {
        StorgeUtils.RecursionDeleteFile(StorgeUtils.getTempMoviesDir(context)!!)
    }


}
