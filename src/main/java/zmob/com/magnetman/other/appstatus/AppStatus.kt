package zmob.com.magnetman.other.appstatus

object AppStatus {
    /**
     * BaseActivity compares against STATUS_RECYVLE.
     */
    val STATUS_NORMAL = 1
    val STATUS_RECYVLE = -1
}
