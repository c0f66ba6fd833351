/*
 * Forwards two notification actions to XLThunderService. Each recognised broadcast becomes a
 * startService call that carries the same action string, so the service decides what shutdown or
 * pause/resume means. Broadcasts with any other action are ignored.
 */
package zmob.com.magnetman.reveivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import zmob.com.magnetman.services.XLThunderService

class NotificationReceiver : BroadcastReceiver(){
    companion object {
        val NOTIFY_ACTION_SHUTDOWN_APP = "zmob.com.broswermovie.reveivers.NotificationReceiver.NOTIFY_ACTION_SHUTDOWN_APP"
        val NOTIFY_ACTION_PAUSE_RESUME = "zmob.com.broswermovie.reveivers.NotificationReceiver.NOTIFY_ACTION_PAUSE_RESUME"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with a null action returns early and starts nothing.
        val action = intent.action ?: return

        if(action == NOTIFY_ACTION_SHUTDOWN_APP){
            val newIntent = Intent(context.applicationContext, XLThunderService::class.java)
            newIntent.action = NOTIFY_ACTION_SHUTDOWN_APP
            context.startService(newIntent)
        }else if(action == NOTIFY_ACTION_PAUSE_RESUME){
            val newIntent = Intent(context.applicationContext, XLThunderService::class.java)
            newIntent.action = NOTIFY_ACTION_PAUSE_RESUME
            context.startService(newIntent)
        }
    }
}
