package zmob.com.magnetman.other.appstatus

object AppStatus {
    /**
     * BaseActivity compares against STATUS_RECYCLE.
     */
    val STATUS_NORMAL = 1
    val STATUS_RECYCLE = -1
}
