package zmob.com.magnetman.ui.intro

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import zmob.com.magnetman.R

/**
 * First-run intro. Finishing it with the start button returns RESULT_OK, which MainActivity
 * stores so the intro is not shown again; leaving it any other way shows it on the next start.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<Button>(R.id.intro_start_btn).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
