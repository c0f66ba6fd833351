/*
 * Drives MainActivity under Robolectric through its two start paths, chosen by the stored
 * "pref_key_go_into" flag. With the flag set, the activity starts XLThunderService and shows the
 * browser fragment, and clicks then move to the download page and the add page. With the flag
 * unset, the activity launches IntroActivity for a result, and that activity's start button
 * finishes it with RESULT_OK, after which the flag reads true. Each test builds its own activity
 * after setUp has run the three TestSupport helpers in order.
 */
package zmob.com.magnetman.ui.main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.services.XLThunderService
import zmob.com.magnetman.ui.broswer.main.WebMainFragment
import zmob.com.magnetman.ui.download.DownloadFragment
import zmob.com.magnetman.ui.home.HomeFragment
import zmob.com.magnetman.ui.intro.IntroActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
    }

    /**
     * Reads the flag through a new SettingsManager with false as the default, so an absent key
     * counts as the intro not yet done.
     */
    private fun introDone() = SettingsManager(RuntimeEnvironment.getApplication()).getBoolean("pref_key_go_into", false)

    @Test
    fun startsOnTheBrowserWithItsBarTheServiceTheDownloadTabAndTheAddPage() {
        // The flag is stored before the build so that the activity takes the browser path rather
        // than the intro path checked by the second test.
        SettingsManager(RuntimeEnvironment.getApplication()).put("pref_key_go_into", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The service start is only peeked at, which leaves it queued, so it is checked before
        // TestSupport.deliverServiceStarts runs.
        assertEquals(XLThunderService::class.java.name, shadowOf(activity).peekNextStartedService().component!!.className)
        TestSupport.deliverServiceStarts()
        val fragments = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is WebMainFragment && it.isVisible })
        assertFalse(fragments.any { it is DownloadFragment && it.isVisible })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.navigationBar).visibility)

        activity.findViewById<View>(R.id.navigation_downloading).performClick()
        // A fragment switch may complete after the click returns, so the test waits for visibility
        // instead of asserting at once.
        TestSupport.waitUntil { activity.supportFragmentManager.fragments.any { it is DownloadFragment && it.isVisible } }
        assertEquals(2, activity.findViewById<TabLayout>(R.id.download_tab).tabCount)

        activity.findViewById<View>(R.id.add_btn).performClick()
        TestSupport.waitUntil { activity.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible } }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.add_menu).visibility)
    }

    @Test
    fun aFirstStartOpensTheIntroAndFinishingItStoresTheFlag() {
        // No flag is stored here, so a first start must open the intro.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The intro is started for a result, so it is read from the for-result queue rather than
        // from nextStartedActivity.
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(IntroActivity::class.java.name, started.intent.component!!.className)
        // Launching the intro must not yet have stored the flag.
        assertFalse(introDone())

        val intro = Robolectric.buildActivity(IntroActivity::class.java, started.intent).setup().get()
        intro.findViewById<View>(R.id.intro_start_btn).performClick()
        assertTrue(intro.isFinishing)
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // intro's result code and data are handed to MainActivity by hand, as the system would on
        // return.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(intro).resultCode, shadowOf(intro).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(intro).resultCode)
        assertTrue(introDone())
    }
}
