/*
 * Declares the contract between a play-record screen and its presenter: the presenter loads,
 * deletes or clears records and starts playback, while the view shows the records or an empty
 * state.
 */
package zmob.com.magnetman.ui.record

import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.tacomovies.utils.mvp.BasePresenter
import zmob.com.tacomovies.utils.mvp.BaseView

interface RecordContract {

    /**
     * BaseView is parameterised with this contract's own Presenter.
     */
    interface View : BaseView<Presenter> {

        fun showRecords(lists: List<PlayRecord>?)

        fun showEmpty()

        fun delPlayReocord(record: PlayRecord)

        fun delPlayRecordList(lists: List<PlayRecord>?)

        fun cleanPlayRecord()
    }

    interface Presenter : BasePresenter {

        fun getAllPlayRecords()

        fun startPlayRecord(item: PlayRecord)

        fun delPlayRecord(record: PlayRecord)

        fun delPlayRecordList(lists: List<PlayRecord>?)

        fun cleanPlayRecord()
    }
}
