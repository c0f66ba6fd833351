/*
 * Declares three TaskItem callbacks: start, error and completion.
 */
package zmob.com.magnetman.services

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

interface iTorrentDownloadCallball {
    fun onTorrentTaskCompelete(task: TaskItem)
    fun onTorrentTaskStart(task: TaskItem)
    fun onTorrentTaskError(task: TaskItem)
}
