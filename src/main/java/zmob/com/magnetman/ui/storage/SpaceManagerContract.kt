/*
 * Defines the contract between the storage-space presenter and its view. The presenter's `get`
 * methods gather counts and sizes for download, play-record, browser and cache data and push them
 * to the matching `show` methods of the view. Its `clean` methods delete that data.
 */
package zmob.com.magnetman.ui.storage

import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface SpaceManagerContract{

    interface Presenter : BasePresenter{


        /**
         * Set by the hosting activity after construction, so it may be null until then.
         */
        var downloadPresenter: MainDownloadContract.Presenter?

        fun getDownloadingInfo()

        fun getCompeleteInfo()

        fun cleanTempMovies()

        fun getPlayRecordInfo()

        fun getBroswerRecordInfo()

        fun getBroswerFavoriteInfo()

        fun getTotalNRemainSpace()

        fun getCacheFileInfo()

        fun cleanCacheFiles()

        fun cleanDownloadingFiles()

        fun cleanCompeleteFiles()

        fun cleanPlayRecord()

        fun cleanBroswerRecord()

        fun cleanBroswerFavorite()

        fun cleanAll()
    }
    interface View:BaseView<Presenter>{

        fun showDownloadingInfo(itemCount:Int,size:Long)

        fun showCompeleteInfo(itemCount:Int,size:Long)

        fun showPlayRecordInfo(count:Int)

        fun showBroswerRecordInfo(count:Int)

        fun showBroswerFavoriteInfo(count:Int)

        /**
         * Gives the total and remaining space, together with whether those figures refer to an SD
         * card.
         */
        fun showTotalSpace(totalSize:Long,remainSize:Long,isSDCard:Boolean)

        fun showCacheFileInfo(size:Long)

    }
}
