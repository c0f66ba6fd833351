/*
 * Connects the play-record screen to local storage. The view receives this presenter when it is
 * built, and start loads every stored record into the view. Each delete call removes records from
 * the LocalDataSource singleton first, then mirrors the same removal on the view. Starting
 * playback is handed to the download presenter.
 */
package zmob.com.magnetman.ui.record

import android.content.Context

import zmob.com.magnetman.data.local.LocalDataSource
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface
import zmob.com.magnetman.data.local.playRecord.PlayRecord
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract

class RecordPresenter(var context:Context,var recordView:RecordContract.View,var downloadPresenter:MainDownloadContract.Presenter):RecordContract.Presenter{

    /**
     * Registers on the view at construction, so the view can send user actions back here.
     */
    init {
        recordView.presenter = this
    }

    override fun start() {
        getAllPlayRecords()

    }

    override fun cleanPlayRecord() {

        LocalDataSource.getInstance(context).delAllPlayRecord()
        recordView.cleanPlayRecord()

    }

    override fun getAllPlayRecords() {
        LocalDataSource.getInstance(context).getAllPlayRecord(object : LocalDataSourceInterface.GetAllPlayRecordCallback {
            override fun onPlayRecordItems(records: List<PlayRecord>?) {
                // The list may be null and is passed to the view unchanged.
                recordView.showRecords(records)

            }

        })

    }

    override fun delPlayRecord(record: PlayRecord) {
        LocalDataSource.getInstance(context).delPlayRecord(record)
        recordView.delPlayReocord(record)
    }

    override fun delPlayRecordList(lists: List<PlayRecord>?) {
        LocalDataSource.getInstance(context).delPlayRecordList(lists)
        recordView.delPlayRecordList(lists)

    }

    override fun startPlayRecord(item: PlayRecord) {

        downloadPresenter.startPlayRecord(item)

    }


}
