/*
 * Gives a view a settable, nullable reference to its presenter.
 */
package zmob.com.tacomovies.utils.mvp

interface BaseView<T> {
    var presenter: T?
}
