/*
 * Holds the process-wide appStatus that BaseActivity checks; instance builds one manager on first
 * access and returns that same manager afterwards, and the private constructor stops outside code
 * from creating more.
 */
package zmob.com.magnetman.other.appstatus

class AppStatusManager private constructor() {
    /**
     * Every new process starts in STATUS_RECYCLE until something assigns appStatus.
     */
    var appStatus = AppStatus.STATUS_RECYCLE

    companion object {
        var appStatusManager: AppStatusManager? = null

        val instance: AppStatusManager
            get() {
                if (appStatusManager == null) {
                    appStatusManager = AppStatusManager()
                }
                return appStatusManager!!
            }
    }
}
