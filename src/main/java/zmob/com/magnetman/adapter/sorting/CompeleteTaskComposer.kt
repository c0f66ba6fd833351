/*
 * Comparator ordering TaskItems by taskCompeleteDate, descending because the operands are swapped;
 * a null argument throws NullPointerException through the !! operator.
 */
package zmob.com.magnetman.adapter.sorting

import java.util.Comparator

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

// Most recently completed tasks first
class  CompeleteTaskComposer :Comparator<TaskItem> {
    override fun compare(o1: TaskItem?, o2: TaskItem?): Int {
        return (o2!!.taskCompeleteDate).compareTo(o1!!.taskCompeleteDate)
    }

}
