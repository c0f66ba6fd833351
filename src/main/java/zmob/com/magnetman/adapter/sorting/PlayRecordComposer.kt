/*
 * Comparator ordering PlayRecords by modeitydate, descending because the operands are swapped;
 * null arguments throw through !!.
 */
package zmob.com.magnetman.adapter.sorting

import java.util.Comparator

import zmob.com.magnetman.data.local.playRecord.PlayRecord

// Most recently modified records first
class  PlayRecordComposer :Comparator<PlayRecord> {
    override fun compare(o1: PlayRecord?, o2: PlayRecord?): Int {
        return (o2!!.modeitydate).compareTo(o1!!.modeitydate)
    }

}
