/*
 * Comparator ordering TaskItems by taskAddDate, descending because the operands are swapped; null
 * arguments throw through !!.
 */
package zmob.com.magnetman.adapter.sorting

import java.util.Comparator

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

// Most recently added tasks first
class TorrentListItemComposer : Comparator<TaskItem> {
    override fun compare(o1: TaskItem?, o2: TaskItem?): Int {
        return (o2!!.taskAddDate).compareTo(o1!!.taskAddDate)
    }
}
