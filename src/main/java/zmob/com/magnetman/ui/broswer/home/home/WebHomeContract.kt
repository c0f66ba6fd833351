/*
 * Declares the home screen's view and presenter pair; the presenter holds a nullable
 * WebMainContract.Presenter and takes URLs through loadUrl.
 */
package zmob.com.magnetman.ui.broswer.home.home

import zmob.com.magnetman.ui.broswer.main.WebMainContract
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface WebHomeContract {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter {
        var mainWebPresenter: WebMainContract.Presenter?

        fun loadUrl(url: String)

    }
}
