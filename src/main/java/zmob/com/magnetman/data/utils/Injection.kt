/*
 * Declares a singleton object that has no members.
 */
package zmob.com.magnetman.data.utils

object Injection {
}
