/*
 * Reports a magnet task's start, error and completion, each with its TaskItem.
 */
package zmob.com.magnetman.services

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

interface iMagnetDownloadCallball {
    fun onMagnetTaskStart(task:TaskItem)
    fun onMagnetTaskError(task:TaskItem)
    fun onMagnetTaskCompelete(task:TaskItem)
}
