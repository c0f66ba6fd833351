/*
 * Declares the callbacks a listener implements to hear about a TaskItem's play events. The
 * start-play and URL-change events also carry a play URL and TorrentFileInfo, and all of their
 * arguments may be null.
 */
package zmob.com.magnetman.services

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

interface iPlayNowCallball {
    fun onPlayNowTaskStartPlay(task: TaskItem?, playUrl: String?, torrentFileInfo: TorrentFileInfo?)
    fun onPlayNowTaskChangeUrl(task: TaskItem?, newPlayUrl: String?, torrentFileInfo: TorrentFileInfo?)
    fun onPlayNowTaskError(task: TaskItem)
    fun onPlayNowTaskCompelete(task: TaskItem)
    fun onPlayNowTaskStart(task: TaskItem)
    fun onPlayNowTaskUpdate(task: TaskItem)
}
