/*
 * Declares a RecyclerView item animator built on SimpleItemAnimator, overriding its add, remove,
 * move and change hooks together with the methods that run pending animations, end them and report
 * whether any are running.
 */
package zmob.com.magnetman.adapter.animation

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator

class DownloadingAnimator : SimpleItemAnimator() {
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        TODO("not implemented")
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        TODO("not implemented")
    }

    override fun animateMove(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        TODO("not implemented")
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder?, newHolder: RecyclerView.ViewHolder?, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        TODO("not implemented")
    }

    override fun runPendingAnimations() {
        TODO("not implemented")
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        TODO("not implemented")
    }

    override fun isRunning(): Boolean {
        TODO("not implemented")
    }

    override fun endAnimations() {
        TODO("not implemented")
    }
}
