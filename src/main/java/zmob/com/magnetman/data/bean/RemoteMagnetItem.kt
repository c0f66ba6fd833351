/*
 * Immutable magnet search result: title, magnet link, size, and hot count.
 */
package zmob.com.magnetman.data.bean

class RemoteMagnetItem(val title:String,val magnetUrl:String,val size:Long,val hot:Int) {
    override fun toString(): String {
        return "RemoteMagnetItem(title='$title', magnetUrl='$magnetUrl', size=$size, hot=$hot)"
    }
}
