/*
 * Common shape for file entries: a mutable name, an Int type, and comparison against their own
 * kind.
 */
package zmob.com.magnetman.data.bean

import java.io.Serializable

interface FileNode<F> : Comparable<F> {
    var name: String
    var type : Int

    class Type: Serializable {
        companion object {
            var DIR = 0
            var FILE = 1
        }
    }
}
