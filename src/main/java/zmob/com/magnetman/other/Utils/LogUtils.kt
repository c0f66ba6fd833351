/*
 * Cuts a message by dropping leading blocks of 2001 minus the tag length characters until it fits
 * within that length.
 */
package zmob.com.magnetman.other.Utils

class LogUtils {
    companion object {
        fun i(tag: String, msg: String) {
            var msgVar = msg
            val max = 2001 - tag.length
            while (msgVar.length > max) {
                msgVar = msgVar.substring(max)
            }
        }
    }
}
