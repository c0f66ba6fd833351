/*
 * Loads hit movies from RemoteDataSource, sorts non-empty results with MoviesSortUtils.sortByRate,
 * and passes either the list or an error message to the view. The constructor registers this
 * object as the view's presenter, and start() runs the normal load. loadHitMovies and
 * forceLoadHitMovies share the single disposable slot. Each call first removes the previous
 * subscription from compositeDisposable and then adds the new one, so only one request is tracked
 * at a time. destory() disposes the whole composite.
 */
package zmob.com.magnetman.ui.home

import android.content.Context

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import zmob.com.magnetman.R
import zmob.com.magnetman.data.remote.RemoteDataSource
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface
import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.magnetman.other.Utils.MoviesSortUtils

class HomePresenter(context: Context, view: HomeContract.View?) : HomeContract.Presenter {


    var context: Context
    var view: HomeContract.View? = null
    var disposable: Disposable? = null
    val compositeDisposable = CompositeDisposable()

    init {
        this.context = context
        this.view = view
        // If view is null, no presenter is registered, and the callbacks below still dereference
        // view with !!.
        view?.presenter = this
    }


    override fun start() {
        loadHitMovies()
    }


    override fun loadHitMovies() {
        if (disposable != null) {
            // CompositeDisposable.remove also disposes the removed subscription, so starting a
            // reload cancels a request that is still running instead of letting two callbacks
            // reach the view.
            compositeDisposable.remove(disposable!!)
            disposable = null
        }
        disposable = RemoteDataSource.getInstance(context)
            .getHitMovies(object : RemoteDataSourceInterface.GetHitMoviesCallBack {
                override fun onGetHitMovies(lists: List<RemoteMovies>) {
                    // An empty result goes to the error path with the localized
                    // home_empty_hit_movies text, not to onLoadHitMovies with an empty list.
                    if (lists.isEmpty()) {
                        view!!.onLoadHitMoviesError(context.getString(R.string.home_empty_hit_movies))
                        return
                    }
                    // The !! makes this callback depend on sortByRate returning a non-null list.
                    val list = MoviesSortUtils.sortByRate(lists,10)!!
                    view!!.onLoadHitMovies(list)
                }

                override fun onGetHitMoviesError(msg: String) {
                    view!!.onLoadHitMoviesError(msg)
                }
            })
        compositeDisposable.add(disposable!!)
    }

    override fun forceLoadHitMovies() {
        if (disposable != null) {
            compositeDisposable.remove(disposable!!)
            disposable = null
        }
        // Same flow as loadHitMovies except that the request goes through forceGetHitMovies. The
        // callback handling is identical.
        disposable = RemoteDataSource.getInstance(context)
            .forceGetHitMovies(object : RemoteDataSourceInterface.GetHitMoviesCallBack {
                override fun onGetHitMovies(lists: List<RemoteMovies>) {
                    if (lists.isEmpty()) {
                        view!!.onLoadHitMoviesError(context.getString(R.string.home_empty_hit_movies))
                        return
                    }
                    val list = MoviesSortUtils.sortByRate(lists,10)!!
                    view!!.onLoadHitMovies(list)
                }

                override fun onGetHitMoviesError(msg: String) {
                    view!!.onLoadHitMoviesError(msg)
                }
            })
        compositeDisposable.add(disposable!!)
    }

    override fun destory() {
        // After dispose(), the composite stays disposed. A later load or forced load still runs
        // its request, but add() disposes that subscription immediately.
        compositeDisposable.dispose()
    }
}
