/*
 * Serves the search dialog by reading from the LocalDataSource singleton and passing the results
 * back to its view. requestSearchRecommand asks for tips that match a keyword and hands them to
 * showSearchRecommand, and requestSeacrhHistory loads all search records for showSearchhistory.
 * Both lookups answer through callbacks rather than returned streams.
 */
package zmob.com.magnetman.ui.search.input

import android.content.Context

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.searchRecord.SearchRecord

class SearchDialogPresenter : SearchDialogContract.Presenter {
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    var disposable:Disposable? = null
    var context: Context
    /**
     * The tips callback asserts that the view is non-null, while the history callback skips a null
     * view.
     */
    var view: SearchDialogContract.View?

    constructor(context: Context, view: SearchDialogContract.View?) {
        this.context = context
        this.view = view
    }

    override fun requestSearchRecommand(keyword: String) {
        // getTipsByWord returns no Disposable, so disposable is never set and this block does not
        // run; an earlier lookup still delivers its tips.
        if (disposable != null) {
            disposable!!.dispose()
            compositeDisposable.remove(disposable!!)
        }
        LocalDataSource.getInstance(context).getTipsByWord(keyword, object : LocalDataSourceInterface.SearchTipsCallBack {
            override fun getTipsCountDone(count: Int) {
            }

            override fun updateDone() {
            }

            override fun getTipsByName(tips: MutableList<SearchTips>?) {
                view!!.showSearchRecommand(tips);
            }
        })
    }

    override fun start() {
    }

    override fun onDestory() {
        // A CompositeDisposable that has been disposed also disposes at once anything added to it
        // later, so this presenter cannot be reused after this call.
        compositeDisposable.dispose();
    }

    override fun requestSeacrhHistory() {

        LocalDataSource.getInstance(context).getAllSearchRecord(object : LocalDataSourceInterface.GetAllSearchRecordCallback {
            override fun onSearchRecordItems(records: List<SearchRecord>?) {
                view?.showSearchhistory(records);
            }
        });
    }
}
