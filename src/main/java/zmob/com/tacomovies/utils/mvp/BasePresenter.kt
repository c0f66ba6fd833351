package zmob.com.tacomovies.utils.mvp

interface BasePresenter {
    /**
     * Called by the view once it is ready; the presenter loads what the screen shows.
     */
    fun start()
}
