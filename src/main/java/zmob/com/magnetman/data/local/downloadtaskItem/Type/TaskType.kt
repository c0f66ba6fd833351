/*
 * Kinds of download source for a task, stored by ordinal through TaskTypeConverter.
 */
package zmob.com.magnetman.data.local.downloadtaskItem.Type

enum class TaskType {
    THUNDER,
    MAGANT,
    TORRENT,
    ED2K,
    FTP,
    HTTP,
    UNKOWN,
}
