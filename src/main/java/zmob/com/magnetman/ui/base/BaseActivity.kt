package zmob.com.magnetman.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import com.githang.statusbar.StatusBarCompat

import zmob.com.magnetman.R

open class BaseActivity : AppCompatActivity() {

    /**
     * setupFrangment runs inside onCreate, so a subclass must assign this before calling
     * super.onCreate or override setupFrangment.
     */
    protected lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        window.let {
            StatusBarCompat.setLightStatusBar(it, true)
            StatusBarCompat.setStatusBarColor(this@BaseActivity, resources.getColor(android.R.color.white))
        }
        // Runs after setContentView so the container view exists when the fragment is added; it
        // replaces a copy restored after a recreation.
        setupFrangment()
    }

    protected open fun setupFrangment() {
        supportFragmentManager.beginTransaction()
                .replace(android.support.design.R.id.container, fragment)
                .show(fragment)
                .commit()
    }
}
