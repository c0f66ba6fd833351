/*
 * Lifecycle states of a download task, stored by ordinal through TaskStatusConverter.
 */
package zmob.com.magnetman.data.local.downloadtaskItem.Type

enum class TaskStatus{
    INIT,
    DOWNLOADING,
    PAUSE,
    QUEUE,
    DOWNLOAD_COMPELETE,
    FILE_TRANSFER,
    COMPELETE,
    ERROR
}
