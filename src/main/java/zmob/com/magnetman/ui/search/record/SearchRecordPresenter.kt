/*
 * Fetches hot search words from the remote source and all search records from the local store,
 * keeps each list and passes it to the view. The kept lists turn tap positions from the view back
 * into keywords, which go to goSearchLisenter. That lateinit callback must be set before any tap
 * or dialog search, or reading it throws. Every load dereferences context with !!, so a null
 * context fails there. The remote request is held in a CompositeDisposable that onDestory
 * disposes.
 */
package zmob.com.magnetman.ui.search.record

import android.content.Context
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import zmob.com.magnetman.R
import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.searchRecord.SearchRecord
import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface
import zmob.com.magnetman.data.remote.search.HitWord

class SearchRecordPresenter(context: Context?, view: SearchRecordContract.View?) :
    SearchRecordContract.Presenter {

    /**
     * The latest hot-word request, held on its own so a repeat fetch can cancel it.
     */
    var disposable: Disposable? = null
    override var searchRecord: List<SearchRecord>? = null
    override var searchHit: List<HitWord>? = null
    override lateinit var goSearchLisenter: (String) -> Unit
    var context: Context? = context
    var view: SearchRecordContract.View? = view
    var compositeDisposable = CompositeDisposable()

    /**
     * Registers itself on the view, so constructing the presenter is what links the two.
     */
    init {
        this.view?.presenter = this
    }


    override fun start() {
        getSearchHitWord()
        getSearchHistory()
    }

    override fun getSearchHitWord() {
        // An in-flight request is cancelled first so an older reply cannot overwrite a newer one.
        disposable?.let {
            it.dispose()
            compositeDisposable.remove(it)
        }
        disposable = RemoteDataSource.getInstance(context!!)
            .getSeachHitKeyWord(object : RemoteDataSourceInterface.GetSearchHitKeywordCallBack {
                override fun onResultDone(keywords: List<HitWord>) {
                    searchHit = keywords
                    view?.showSearchHit(searchHit)
                }

                override fun onResultError(message: String) {
                    // Clearing the list makes goSelectHit ignore taps until a fetch succeeds.
                    searchHit = null
                    view?.showSearchHit(null)
                }
            })
        compositeDisposable.add(disposable!!)
    }


    override fun getSearchHistory() {
        LocalDataSource.getInstance(context!!).getAllSearchRecord(object :
            LocalDataSourceInterface.GetAllSearchRecordCallback {
            override fun onSearchRecordItems(records: List<SearchRecord>?) {
                searchRecord = records
                view?.showSerachRecord(searchRecord)
            }
        })
    }

    override fun goSearch(word: String) {
        goSearchLisenter(word)
    }

    override fun goSelectHistory(postion: Int) {
        searchRecord?.let {
            // The position must lie within the list; the view's tags were built from this same
            // list.
            goSearch(it[postion].keyword)
        }
    }

    override fun goSelectHit(postion: Int) {
        searchHit?.let {
            goSearch(it[postion].name!!)
        }
    }

    /**
     * The empty state is pushed right away after deleting, without waiting for the reload's
     * callback to report it.
     */
    override fun clearHistory() {
        LocalDataSource.getInstance(context!!).delAllSearchRecord()
        getSearchHistory()
        Toast.makeText(context, R.string.search_clean_record_done, Toast.LENGTH_SHORT).show()
        view?.showSerachRecord(null)
    }


    override fun onDestory() {
        // Once disposed, the composite disposes anything added later, so a hot-word fetch started
        // after this is cancelled at once.
        compositeDisposable.dispose()
    }


}
