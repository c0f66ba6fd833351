/*
 * Declares the home screen's view and presenter pair. The View extends BaseView<Presenter> and
 * receives hit-movie results or error text. The Presenter extends BasePresenter with a normal
 * load, a forced reload and a teardown call.
 */
package zmob.com.magnetman.ui.home

import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface HomeContract {
    interface View : BaseView<Presenter> {
        fun onLoadHitMovies(hitMovies: List<RemoteMovies>)

        fun onLoadHitMoviesError(msg: String)

        fun setShowingMore(isShowingMore : Boolean)

        fun onBackPressed() : Boolean

        /**
         * Here the message comes before the title, which is the reverse of the title-first order
         * in MainDownloadContract.MainView.
         */
        fun showMessage(message: String, title: String)

        fun showErrorMessage(message: String, title: String)
    }

    interface Presenter : BasePresenter {
        fun loadHitMovies()

        fun forceLoadHitMovies()

        fun destory()
    }
}
