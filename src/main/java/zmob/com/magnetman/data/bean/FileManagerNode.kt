/*
 * A named file-system entry implementing FileNode, with name backed by node and type backed by
 * nodeType.
 */
package zmob.com.magnetman.data.bean

class FileManagerNode(var node: String?, var nodeType: Int) : FileNode<FileManagerNode> {

    /**
     * Reading name throws NullPointerException while node is null, because the getter applies !!.
     */
    override var name: String
        get() = node!!
        set(name) {
            this.node = name
        }

    override var type: Int
        get() = nodeType
        set(value) {
            nodeType = value
        }


    /**
     * Compares by name alone and ignores type.
     */
    override fun compareTo(another: FileManagerNode): Int {
        return name.compareTo(another.name)
    }

    override fun toString(): String {
        return ("FileManagerNode{" +
                "node='" + name + '\'' +
                ", nodeType=" + type +
                '}')
    }

    companion object {

        val PARENT_DIR = ".."
        val ROOT_DIR = "/"
    }


}
