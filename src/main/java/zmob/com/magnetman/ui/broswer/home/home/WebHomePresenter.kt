/*
 * Links the home view to the main browser presenter: construction registers this object as the
 * view's presenter and keeps rootPresenter when it is non-null; loadUrl forwards with true.
 */
package zmob.com.magnetman.ui.broswer.home.home

import android.content.Context

import zmob.com.magnetman.ui.broswer.main.WebMainContract

class WebHomePresenter(var context: Context?,
                       rootPresenter: WebMainContract.Presenter?,
                       var view: WebHomeContract.View?) : WebHomeContract.Presenter {

    override var mainWebPresenter: WebMainContract.Presenter? = null


    init {
        view?.presenter = this
        if (rootPresenter != null)
            mainWebPresenter = rootPresenter
    }


    override fun loadUrl(url: String){
        mainWebPresenter?.run{ loadUrl(url, true) }
    }

    override fun start() {

    }
}
