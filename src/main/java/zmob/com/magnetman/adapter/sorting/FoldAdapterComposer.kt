/*
 * Comparator for sorting FileManagerNodes into a listing: nodes whose nodeType equals
 * FileNode.Type.DIR come before all others, and nodes in the same group are ordered by
 * case-sensitive String.compareTo on name.
 */
package zmob.com.magnetman.adapter.sorting

import java.util.Comparator

import zmob.com.magnetman.data.bean.FileManagerNode
import zmob.com.magnetman.data.bean.FileNode

// Directories before files, then by name
class FoldAdapterComposer : Comparator<FileManagerNode> {
    override fun compare(o1: FileManagerNode?, o2: FileManagerNode?): Int {
        if (o1!!.nodeType == FileNode.Type.DIR) {
            return if (o2!!.nodeType == FileNode.Type.DIR) {

                o1.name.compareTo(o2.name)
            } else -1

        }
        if (o1.nodeType != FileNode.Type.DIR) {
            return if (o2!!.nodeType == FileNode.Type.DIR) 1 else o1.name.compareTo(o2.name)

        }
        return o1.name.compareTo(o2!!.name)
    }
}
