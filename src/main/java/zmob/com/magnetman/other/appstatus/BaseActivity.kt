package zmob.com.magnetman.other.appstatus

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import zmob.com.magnetman.ui.main.MainActivity

class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A status of STATUS_RECYCLE sends the user to MainActivity and closes this screen.
        if (AppStatusManager.instance.appStatus == AppStatus.STATUS_RECYCLE) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
