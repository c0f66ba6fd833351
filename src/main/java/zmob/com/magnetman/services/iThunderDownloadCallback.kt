/*
 * Declares the callbacks a listener implements for download task events. Per-task events take one
 * TaskItem. Pause, resume and removal also have list forms for batches. Removals carry an
 * XLThunderService.TaskItemType. Three more methods report the total speed as a Long, plus when
 * that reporting begins and ends.
 */
package zmob.com.magnetman.services

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

interface iThunderDownloadCallback {
    fun onTaskAdded(task: TaskItem)
    fun onTaskListsResume(tasks: List<TaskItem>)
    fun onTaskPause(task: TaskItem)
    fun onTaskUpdate(task: TaskItem)
    fun onTaskStart(task: TaskItem)
    fun onTaskRemove(task: TaskItem, type: XLThunderService.TaskItemType)
    fun onTaskDownLoadComelete(task: TaskItem)
    fun onTaskResume(task: TaskItem)
    fun onTaskError(task: TaskItem)
    fun onTaskListsRemove(tasks: List<TaskItem>, type: XLThunderService.TaskItemType)
    fun onTaskCompelete(task: TaskItem)
    fun onTaskListsPause(tasks: List<TaskItem>)

    fun onTotalSpeedUpdate(speed: Long)
    fun onTotalSpeedBegin()
    fun onTotalSpeedEnd()
}
