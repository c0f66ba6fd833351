/*
 * Maps numeric error codes to localized messages taken from string resources.
 */
package zmob.com.magnetman.other.Utils

import android.content.Context

import zmob.com.magnetman.R

object ErrorCodeToString {
    fun getErrorString(code : Int, context: Context): String {
        // Only the listed codes have their own message; any other code, including zero or a
        // negative one, gets the generic error_code_normal string.
        var errorStringId = when(code) {

            9101 -> R.string.error_code_9101
            9122 -> R.string.error_code_9122
            111046 -> R.string.error_code_111046
            111047 -> R.string.error_code_111047
            111085 -> R.string.error_code_111085
            111127 -> R.string.error_code_111127
            111128 -> R.string.error_code_111128
            111154 -> R.string.error_code_111154
            211085 -> R.string.error_code_211085
            else -> R.string.error_code_normal
        }
        return context.resources.getString(errorStringId)
    }
}
