package zmob.com.magnetman.application

import android.app.Application

/**
 * Stores the Application object in a static field during onCreate, so code without a Context can
 * reach it.
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApp
    }
}
