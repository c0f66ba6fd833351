/*
 * Exercises DirSelectActivity's folder picker over a small tree in external storage: two folders,
 * one nested folder, a torrent file and a text file. The intent sets the mode. "curDownloadDir"
 * opens folder mode, which hides the torrent file and returns the shown folder as "download_dir".
 * "TYPE" = "Torrent" lists folders and .torrent files and returns the tapped file as "torrent".
 * Helpers read names from the adapter, click rows by name and walk the decor view for snackbar
 * texts. The main looper is idled after each action so that posted work, such as a new listing,
 * runs before the next assertion.
 */
package zmob.com.magnetman.ui.picker

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.other.Utils.StorgeUtils
import zmob.com.tacomovies.adapter.FolderAdapter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DirSelectActivityTest {

    /**
     * External storage root, under which setUp builds the tree that each test browses.
     */
    private lateinit var root: File
    private lateinit var activity: DirSelectActivity

    @Before
    fun setUp() {
        // A spinner reports its selection on layout, with its row view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        root = Environment.getExternalStorageDirectory()
        File(root, "alpha/inner").mkdirs()
        File(root, "beta").mkdirs()
        // Ten-byte files; only the .torrent one is expected in a listing, and only in torrent
        // mode.
        TestFiles.file(root, "movie.torrent", 10)
        TestFiles.file(root, "notes.txt", 10)
    }

    @After
    fun tearDown() {
        // System properties live for the whole JVM, so the flag is cleared to keep it from
        // reaching other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * Each call builds a new activity and replaces [activity], so the later helpers act on the
     * newest picker.
     */
    private fun open(intent: Intent) {
        activity = Robolectric.buildActivity(DirSelectActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val list get() = activity.findViewById<RecyclerView>(R.id.mMoviesRecycle)

    /**
     * Names come in adapter order, so index 0 is the ".." parent row whenever it is shown.
     */
    private fun names() = (list.adapter as FolderAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it).name } }

    /**
     * Takes the first fragment held by the manager to be the picker page; curDir is the folder it
     * is listing.
     */
    private fun current() = (activity.supportFragmentManager.fragments[0] as DirSelectFragment).curDir

    /**
     * Looks up the row by its name; an absent name gives index -1, no view holder is found, and
     * the !! fails the test.
     */
    private fun open(name: String) {
        list.findViewHolderForAdapterPosition(names().indexOf(name))!!.itemView.performClick()
        idle()
    }

    /**
     * Goes through the create-folder MaterialDialog as a user would: it types the name into the
     * dialog's input and presses the positive button.
     */
    private fun createDir(name: String) {
        activity.findViewById<View>(R.id.create_dir_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText(name)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        idle()
    }

    /**
     * Depth-first walk from the decor view that collects the text of every snackbar text view, so
     * a message can be found without holding the Snackbar; views that are not groups and are not
     * snackbar text add nothing.
     */
    private fun snackbars(view: View = activity.window.decorView): List<String> =
            if (view.id == android.support.design.R.id.snackbar_text) listOf((view as TextView).text.toString())
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { snackbars(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun folderModeListsVolumesAndFoldersGoesDownAndUpCreatesAFolderAndReturnsIt() {
        open(Intent().putExtra("curDownloadDir", root.path))
        val spinner = activity.findViewById<Spinner>(R.id.storgeList)
        // The spinner must list exactly the storage paths StorgeUtils reports, in the same order.
        assertEquals(StorgeUtils.getStorageList(activity).map { it.storagePath }, (0 until spinner.count).map { spinner.adapter.getItem(it) })
        assertEquals(root.path, current())
        assertEquals("..", names()[0])
        assertTrue(names().containsAll(listOf("alpha", "beta")))
        assertFalse(names().contains("movie.torrent"))

        open("alpha")
        assertEquals(listOf("..", "inner"), names())
        // ".." goes back to the parent of alpha, which is root.
        open("..")
        assertEquals(root.path, current())

        // gamma does not exist yet, so the dialog creates it on disk and the refreshed list shows
        // it.
        createDir("gamma")
        assertTrue(File(root, "gamma").isDirectory)
        assertTrue(names().contains("gamma"))

        // Done returns the folder being shown, root, not any row tapped before.
        activity.findViewById<View>(R.id.done_btn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(root.path, shadowOf(activity).resultIntent.getStringExtra("download_dir"))
    }

    @Test
    fun torrentModeListsFoldersAndTorrentsAndReturnsThePickedFile() {
        // No start folder is given, yet the assertions below expect the root's entries, so the
        // picker starts at root here.
        open(Intent().putExtra("TYPE", "Torrent"))
        assertEquals(activity.getString(R.string.torrent_title_chooser_torrent), activity.findViewById<Button>(R.id.left_btn).text.toString())
        // Torrent mode hides the done button, so tapping a file is the only way to finish.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.done_btn).visibility)
        assertTrue(names().containsAll(listOf("..", "alpha", "beta", "movie.torrent")))
        assertFalse(names().contains("notes.txt"))

        open("movie.torrent")
        assertTrue(activity.isFinishing)
        assertEquals(File(root, "movie.torrent").path, shadowOf(activity).resultIntent.getStringExtra("torrent"))
    }

    @Test
    fun anExistingNameAndAFolderThatCannotBeWrittenOrReadAreRefused() {
        open(Intent().putExtra("curDownloadDir", root.path))
        // beta already exists, so creation is refused and the snackbar below appears.
        createDir("beta")
        assertTrue(snackbars().contains(activity.getString(R.string.torrent_dialog_createdir_conetent)))

        // A parent gone from under the picker can be neither written nor read.
        open("alpha")
        open("inner")
        // Deleting alpha while inner is shown leaves ".." pointing at a folder that is gone.
        File(root, "alpha").deleteRecursively()
        open("..")
        // The picker stays in inner instead of moving to the absent parent; folder mode reports
        // the write-denied message.
        assertEquals(File(root, "alpha/inner").path, current())
        assertTrue(snackbars().contains(activity.getString(R.string.torrent_storge_permission_write_denied)))

        // The tree removed above is rebuilt for the second picker.
        File(root, "alpha/inner").mkdirs()
        // The same steps in torrent mode report the read-denied message instead, so each mode
        // shows its own text.
        open(Intent().putExtra("TYPE", "Torrent"))
        open("alpha")
        open("inner")
        File(root, "alpha").deleteRecursively()
        open("..")
        assertEquals(File(root, "alpha/inner").path, current())
        assertTrue(snackbars().contains(activity.getString(R.string.torrent_storge_permission_read_denied)))
    }

    @Test
    fun aRecreatedPickerHoldsOnePage() {
        // recreate() runs the save-and-restore path; exactly one DirSelectFragment must remain, so
        // a restored activity must not add a second page.
        val recreated = Robolectric.buildActivity(DirSelectActivity::class.java, Intent()).setup().recreate().get()
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it is DirSelectFragment })
    }
}
