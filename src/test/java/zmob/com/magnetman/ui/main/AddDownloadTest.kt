/*
 * Covers each way a download gets added: a link copied to the clipboard, a link typed or pasted on
 * the add page, a magnet or HTTP torrent link given to downloadPresenter, and a torrent file
 * returned from the picker. Files are written into a temp directory served over HTTP by
 * TestFiles.serve, so each added URL points at real bytes. The torrent paths end in
 * pickFirstFileAndDone, which expects three listed files, ticks the first and confirms. Each test
 * then waits on DownloadKit's downloading and completed lists, and DownloadKit is stopped after
 * every test.
 */
package zmob.com.magnetman.ui.main

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zmob.com.magnetman.DownloadKit
import zmob.com.magnetman.DownloadKit.completed
import zmob.com.magnetman.DownloadKit.downloading
import zmob.com.magnetman.DownloadKit.waitFor
import zmob.com.magnetman.DownloadKit.waitForFragment
import zmob.com.magnetman.R
import zmob.com.magnetman.TestFiles
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType
import zmob.com.magnetman.other.view.dialog.AddTorrentDownloadDialog.AddTorrentDownloadDialog
import zmob.com.magnetman.other.view.dialog.InputDialog.AddLinkDialog
import zmob.com.magnetman.other.view.dialog.addDownloadDialog.AddDownloadDialog
import zmob.com.magnetman.other.view.dialog.loadingDialog.LoadingDialog
import zmob.com.magnetman.ui.home.HomeFragment
import zmob.com.magnetman.ui.picker.DirSelectActivity
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AddDownloadTest {

    /**
     * A new test instance per method gives each test its own temp directory and file server.
     */
    private val dir: File = Files.createTempDirectory("files").toFile()
    private val base = TestFiles.serve(dir)
    /**
     * A getter, so every use fetches the manager from the current test application.
     */
    private val clipboard get() = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @After
    fun tearDown() = DownloadKit.stop()

    /** A torrent folder "show" of two videos and a text file, served with its web seed; returns its info-hash. */
    private fun show(): String {
        // Two 1,048,576-byte videos and a 1000-byte text file make the three entries that
        // pickFirstFileAndDone expects.
        TestFiles.file(dir, "show/ep1.mp4", 1 shl 20)
        TestFiles.file(dir, "show/ep2.mp4", 1 shl 20)
        TestFiles.file(dir, "show/notes.txt", 1000)
        return TestFiles.torrent(dir, "show", base)
    }

    private fun openAddPage(activity: MainActivity): HomeFragment {
        activity.findViewById<View>(R.id.add_btn).performClick()
        // The add button toggles the page, so the wait is on a visible HomeFragment.
        waitFor { activity.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible } }
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
    }

    private fun pickFirstFileAndDone(activity: MainActivity) {
        val dialog = waitForFragment<AddTorrentDownloadDialog>(activity)
        val files = dialog.view!!.findViewById<RecyclerView>(R.id.files_list)
        assertEquals(3, files.adapter!!.itemCount)
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so rows take their natural size.
        // The layout call attaches them so that getChildAt(0) exists.
        files.measure(0, 0); files.layout(0, 0, 1080, 1920)
        // Ticks only the first row; the magnet test's assertions show this selects ep1.mp4 and
        // leaves ep2.mp4 undownloaded.
        files.getChildAt(0).performClick()
        dialog.view!!.findViewById<View>(R.id.done_btn).performClick()
    }

    @Test
    fun aCopiedLinkIsOfferedOnceAndDownloadAddsIt() {
        val activity = DownloadKit.start()
        TestFiles.file(dir, "clip.mp4", 1 shl 20)
        clipboard.setPrimaryClip(ClipData.newPlainText("", base + "clip.mp4"))
        // Setting the clip is what makes the app offer the link, so the wait is for that dialog.
        waitFor { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        waitForFragment<AddDownloadDialog>(activity).view!!.findViewById<View>(R.id.done_btn).performClick()
        waitFor { completed().singleOrNull()?.taskName == "clip.mp4" }

        // The dialog count is taken before the same link is copied again. After one waitFor pass
        // it must not grow, showing the link is offered only once.
        val shown = ShadowDialog.getShownDialogs().size
        clipboard.setPrimaryClip(ClipData.newPlainText("", base + "clip.mp4"))
        waitFor { true }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theAddPageTakesATypedLinkAndShowsTheErrorLineForAnInvalidOne() {
        val activity = DownloadKit.start()
        openAddPage(activity).view!!.findViewById<View>(R.id.big_add_btn).performClick()
        val dialog = waitForFragment<AddLinkDialog>(activity)
        val edit = dialog.view!!.findViewById<EditText>(R.id.edit_text)
        edit.setText("not a link")
        dialog.view!!.findViewById<View>(R.id.done_btn).performClick()
        // An invalid link keeps the dialog open and shows its error line.
        assertEquals(View.VISIBLE, dialog.view!!.findViewById<View>(R.id.error_info).visibility)

        TestFiles.file(dir, "typed.mp4", 1 shl 20)
        clipboard.setPrimaryClip(ClipData.newPlainText("", base + "typed.mp4"))
        // The paste button copies the clipboard text into the field, which the next assertion
        // checks.
        dialog.view!!.findViewById<View>(R.id.paste_btn).performClick()
        assertEquals(base + "typed.mp4", edit.text.toString())
        dialog.view!!.findViewById<View>(R.id.done_btn).performClick()
        waitForFragment<AddDownloadDialog>(activity).view!!.findViewById<View>(R.id.done_btn).performClick()
        waitFor { completed().singleOrNull()?.taskName == "typed.mp4" }
    }

    @Test
    fun aMagnetFetchesItsTorrentAndDoneDownloadsTheSelectedFiles() {
        val activity = DownloadKit.start()
        val hash = show()
        // The magnet's xs parameter points at the served torrent file; the test then waits for the
        // file dialog.
        activity.downloadPresenter!!.addDownloadUrl("magnet:?xt=urn:btih:$hash&dn=show&xs=${base}show.torrent")
        pickFirstFileAndDone(activity)
        waitFor { completed().size == 1 }
        val task = completed()[0]
        assertEquals(TaskType.TORRENT, task.taskType)
        // The torrent task's path is a folder: ep1.mp4 arrives at its full 1,048,576 bytes and
        // ep2.mp4 is absent.
        assertEquals(1L shl 20, File(task.taskLocalPath, "ep1.mp4").length())
        assertFalse(File(task.taskLocalPath, "ep2.mp4").exists())
    }

    @Test
    fun anHttpTorrentLinkOpensTheFileDialogAndCancelStopsAFetch() {
        val activity = DownloadKit.start()
        show()
        activity.downloadPresenter!!.addDownloadUrl(base + "show.torrent")
        pickFirstFileAndDone(activity)
        // Either list counts, since the small file can finish before the check runs.
        waitFor { downloading().size + completed().size == 1 }

        val slow = DownloadKit.slowServer()
        try {
            activity.downloadPresenter!!.addDownloadUrl("magnet:?xt=urn:btih:${"0".repeat(40)}&dn=x&xs=${DownloadKit.url(slow, "x.torrent")}")
            val loading = waitForFragment<LoadingDialog>(activity)
            // Waits until the server counts one open fetch of /x.torrent, so the cancel below hits
            // a request in flight.
            waitFor { DownloadKit.open["/x.torrent"]?.get() == 1 }
            // A back press must not dismiss the loading dialog; only its cancel button may.
            loading.dialog!!.onBackPressed()
            assertTrue(loading.dialog!!.isShowing)
            loading.view!!.findViewById<View>(R.id.cancel_btn).performClick()
            // Cancel closes the fetch, bringing the open count to 0, and neither the loading nor
            // the file dialog remains.
            waitFor { DownloadKit.open["/x.torrent"]!!.get() == 0 }
            assertTrue(activity.supportFragmentManager.fragments.none { it is LoadingDialog || it is AddTorrentDownloadDialog })
        } finally {
            // The slow server is stopped even when an assertion above fails.
            slow.stop(0)
        }
    }

    @Test
    fun theTorrentButtonOpensThePickerAndAPickedTorrentOpensTheFileDialog() {
        val activity = DownloadKit.start()
        show()
        openAddPage(activity).view!!.findViewById<View>(R.id.big_fold_btn).performClick()
        // The torrent button starts the picker for a result, with TYPE set to "Torrent".
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DirSelectActivity::class.java.name, request.intent.component!!.className)
        assertEquals("Torrent", request.intent.getStringExtra("TYPE"))
        // Feeds back the torrent path under the "torrent" extra, as if it had been picked, which
        // opens the file dialog.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("torrent", File(dir, "show.torrent").path))
        pickFirstFileAndDone(activity)
        waitFor { completed().size == 1 }
    }
}
