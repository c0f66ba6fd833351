/*
 * Builds the Intents that carry service events, all with one shared action string so a single
 * receiver filter catches every kind. Each factory sets the TYPE extra to a Type value, which
 * tells the receiver which other extras to read. TASK_ITEM and TASKS_ITEM hold TaskItem objects,
 * DOWNLOAD_INFO and DOWNLOADS_INFO hold DownloadInfo snapshots, TOTAL_SPEED holds a long, and the
 * message keys hold text. Senders and receivers must use the same key constants for each type.
 */
package zmob.com.magnetman.services

import android.content.Intent
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem

class XLThunderServiceMsg {
    /**
     * putExtra stores an enum value as a Serializable, so the TYPE extra has to be read back as a
     * Serializable.
     */
    enum class Type {
        TASK_ADD,
        TASK_UPDATED,
        TASKS_UPDATED,
        TASK_ERROR,
        TASK_PAUSE,
        TASK_REMOVE,
        TASKS_REMOVE,
        TASK_COMPELETE,
        COMPELETE_TASK_REMOVE,
        COMPELETE_TASKS_REMOVE,
        COMPELETE_TASKS_PAUSE,
        ALL_TASK_PAUSE,

        TOTAL_SPEED_START,
        TOTAL_SPEED_UPDATE,
        TOTAL_SPEED_END,

        GETMAGNET_START,
        GETMAGNET_ERROR,
        GETMAGNET_DONE,

        PLAYNOW_START,
        PLAYNOW_UPDATE,
        PLAYNOW_ERROR,
        PLAYNOW_DONE,

        SEND_MASSAGE,
        SEND_ERROR_MASSAGE
    }


    companion object {
        /**
         * The action is the class's simple name, "XLThunderServiceMsg".
         */
        val ACTION = XLThunderServiceMsg::class.java.simpleName
        val TYPE = "TYPE"
        val TASK_ITEM = "TASK_ITEM"
        val TASKS_ITEM = "TASKS_ITEM"
        val DOWNLOAD_INFO = "DOWNLOAD_INFO"
        val DOWNLOADS_INFO = "DOWNLOADS_INFO"
        val ERROR_MESSAGE = "ERROR_MESSAGE"
        val SEND_MESSAGE = "SEND_MESSAGE"
        val SEND_ERROR_MESSAGE = "SEND_ERROR_MESSAGE "
        var TOTAL_SPEED = "TOTAL_SPEED"
        var TASK_PLAY_URL = "TASK_PLAY_URL"



        /**
         * Carries only the TYPE extra, with no task or info payload.
         */
        fun makeIntent(type: Type): Intent {
            val intent = Intent(ACTION)
            intent.putExtra(TYPE, type)
            return intent
        }

        fun makeTaskItemIntent(type: Type, task: TaskItem): Intent {
            val intent = Intent(ACTION)
            intent.putExtra(TYPE, type)
            intent.putExtra(TASK_ITEM, task)
            return intent
        }

        /**
         * Adds the play URL under TASK_PLAY_URL next to the task item.
         */
        fun makeTaskItemWithPlayUrlIntent(type: Type,task: TaskItem, url:String):Intent{
            val intent = Intent(ACTION)
            intent.putExtra(TYPE,type)
            intent.putExtra(TASK_PLAY_URL,url)
            intent.putExtra(TASK_ITEM, task)
            return intent
        }

        /**
         * Always tagged TASK_UPDATED, unlike makeTaskItemIntent, where the caller picks the type.
         */
        fun makeUpdateDownloadInfoIntent(info: zmob.com.magnetman.services.DownloadInfo): Intent {
            val intent = Intent(XLThunderServiceMsg.ACTION)
            intent.putExtra(XLThunderServiceMsg.TYPE, XLThunderServiceMsg.Type.TASK_UPDATED)
            intent.putExtra(XLThunderServiceMsg.DOWNLOAD_INFO, info)
            return intent
        }

        /**
         * Same payload as makeUpdateDownloadInfoIntent but tagged TASK_ERROR, so a receiver can
         * tell failure from progress by TYPE alone.
         */
        fun makeErrorDownloadInfoIntent(info: zmob.com.magnetman.services.DownloadInfo): Intent {
            val intent = Intent(XLThunderServiceMsg.ACTION)
            intent.putExtra(XLThunderServiceMsg.TYPE, XLThunderServiceMsg.Type.TASK_ERROR)
            intent.putExtra(XLThunderServiceMsg.DOWNLOAD_INFO, info)
            return intent
        }


        fun makeCompeleteTaskItemRemoveIntent(task: TaskItem): Intent {
            val intent = Intent(ACTION)
            intent.putExtra(TYPE, Type.COMPELETE_TASK_REMOVE)
            intent.putExtra(TASK_ITEM, task)
            return intent
        }

        /**
         * Stores the list as a parcelable ArrayList under TASKS_ITEM, which only compiles because
         * TaskItem is Parcelable.
         */
        fun makeTasksItemIntent(type: Type, tasks: ArrayList<TaskItem>): Intent {
            var intent = Intent(ACTION)
            intent.putExtra(TYPE, type)
            intent.putParcelableArrayListExtra(TASKS_ITEM, tasks)
            return intent
        }

        /**
         * Batch form of makeUpdateDownloadInfoIntent, except that the caller chooses the type and
         * the list goes under DOWNLOADS_INFO rather than DOWNLOAD_INFO.
         */
        fun makeTasksItemUpdateIntent(type: Type, infos: ArrayList<zmob.com.magnetman.services.DownloadInfo>): Intent {
            var intent = Intent(ACTION)
            intent.putExtra(TYPE, type)
            intent.putParcelableArrayListExtra(DOWNLOADS_INFO, infos)
            return intent
        }

        /**
         * The speed is stored as a Long, so TOTAL_SPEED has to be read with getLongExtra.
         */
        fun makeTotalSpeedIntent(speed: Long): Intent {
            var intent = Intent(ACTION)
            intent.putExtra(TYPE, Type.TOTAL_SPEED_UPDATE)
            intent.putExtra(TOTAL_SPEED, speed)
            return intent
        }

        /**
         * Error text goes under SEND_ERROR_MESSAGE, and plain text goes under SEND_MESSAGE below,
         * so the receiver must pick the key by TYPE.
         */
        fun makeErrorIntent(message: String): Intent {
            var intent = Intent(ACTION)
            intent.putExtra(TYPE, Type.SEND_ERROR_MASSAGE)
            intent.putExtra(SEND_ERROR_MESSAGE, message)
            return intent
        }

        fun makeMessageIntent(message: String): Intent {
            var intent = Intent(ACTION)
            intent.putExtra(TYPE, Type.SEND_MASSAGE)
            intent.putExtra(SEND_MESSAGE, message)
            return intent
        }
    }
}
