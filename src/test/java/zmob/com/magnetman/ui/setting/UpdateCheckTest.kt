/*
 * Checks the update flow from two entry points: the start of MainActivity and the version row of
 * the settings screen. The first test opens the main screen, reads the offered notes and presses
 * the positive button. It then scans started activities for an ACTION_VIEW install intent whose
 * file holds the server's package text. The second test sets the installed versionName to 1.1, so
 * the check finds nothing newer and ends with a toast and no alert.
 */
package zmob.com.magnetman.ui.setting

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zmob.com.magnetman.R
import zmob.com.magnetman.TestSupport
import zmob.com.magnetman.data.setting.SettingsManager
import zmob.com.magnetman.ui.main.MainActivity
import zmob.oz.kinsettinglistviewlibrary.KinLSSettingView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    @Before
    fun setUp() {
        TestSupport.resetSingletons()
        TestSupport.offline()
        TestSupport.hostService()
    }

    @Test
    fun atStartTheUpdateDialogShowsTheServersNewerVersionAndUpdateOpensItsDownloadedPackage() {
        // the manifest says 1.0, the server's newest is 1.1
        SettingsManager(RuntimeEnvironment.getApplication()).put("pref_key_go_into", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Faster search and fewer crashes while downloading.", shadowOf(dialog).message.toString())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        TestSupport.waitUntil {
            // Pulls started intents until none remain and keeps the first ACTION_VIEW one. Intents
            // skipped during a poll are consumed, and later polls do not see them.
            install = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
            install != null
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // Reads the file at the intent's path, which shows the package was downloaded, not only
        // linked.
        assertEquals("placeholder package of version 1.1", File(install!!.data!!.path!!).readText())
    }

    @Test
    fun theVersionItemSaysNoNewVersionWhenTheAppHasTheNewest() {
        val app = RuntimeEnvironment.getApplication()
        // Changes the package info that the shadow package manager returns, so the app reports
        // 1.1.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1"
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        activity.findViewById<KinLSSettingView>(R.id.item_version).getmRootLayout()!!.performClick()
        val about = ShadowDialog.getLatestDialog() as MaterialDialog
        about.getActionButton(DialogAction.POSITIVE).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_update_version) }
        // No alert dialog was shown at any point in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }
}
