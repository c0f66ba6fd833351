/*
 * Builds app-specific storage paths, lists storage volumes and directory contents, formats byte
 * sizes, and copies, moves or deletes files and folders. The relative folder strings below are
 * joined to `context.getExternalFilesDir(null)` by the `get...Dir` methods, which create the
 * folder on demand and return null when that fails. `getStorageList` calls `getStorageListPath`
 * and then `getFreeSpace` for each path. `isPathInSDCard` also depends on `getStorageListPath`
 * putting primary storage at index 0. `saveBitmapToSD` writes into the folder returned by
 * `getTempScreenShotDir`.
 */
package zmob.com.magnetman.other.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log

import com.xunlei.downloadlib.parameter.TorrentFileInfo

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import org.apache.commons.io.FileUtils

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.FileManagerSpinnerAdapter
import zmob.com.magnetman.data.bean.FileManagerNode
import zmob.com.magnetman.data.bean.FileNode

object StorgeUtils {

    private val TAG = StorgeUtils::class.java.simpleName

    /**
     * Folder name used only by `getTempDir`. It sits directly under the external files dir,
     * separate from the `TempDir` tree.
     */
    private var TEMP_DIR = "temp"

    var MainDir = "SanwishMovies"
        private set
    /**
     * These derived paths are computed once, when the object is initialized, from the initial
     * `MainDir` value. For example, `MoviesDir` becomes "SanwishMovies/.Temp/Movies" with "/" as
     * the separator. They are relative and only become real paths through the directory getters.
     */
    val TempDir = MainDir + File.separator + ".Temp"
    val MoviesDir = TempDir + File.separator + "Movies"
    val PlayNowDir = TempDir + File.separator + "OnlinePlay"
    val TorrentDir = TempDir + File.separator + "torrent"
    var ScreenShotDir = TempDir + File.separator + "ScreenShot"
    var WebViewShotDir = TempDir + File.separator + "WebViewShot"

    /**
     * 将截屏以JPEG格式保存到截屏临时目录
     * @return 保存后的文件路径
     */
    fun saveBitmapToSD(context: Context, bt: Bitmap, name: String, suffix: String): String? {
        var fos: FileOutputStream? = null
        // The file name comes from the hash of `name`, not from `name` itself. For example, name
        // "abc" with suffix "x" gives "96354_x.jpg". Equal names overwrite the same file.
        val imgFile = File(getTempScreenShotDir(context), name.hashCode().toString() + "_" + suffix + ".jpg")
        try {
            fos = FileOutputStream(imgFile)
            // JPEG quality 20 trades image quality for small files.
            bt.compress(Bitmap.CompressFormat.JPEG, 20, fos)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // The bitmap is recycled whether or not the write succeeded, so callers must not draw or
        // reuse `bt` after this call.
        bt.recycle()
        // A `FileNotFoundException` from opening the stream leaves `fos` null. It reaches the
        // caller as a `NullPointerException`.
        if (fos == null) {
            throw NullPointerException()
        }
        // The stream is flushed and closed only after `compress` has returned.
        fos.flush()
        fos.close()
        return imgFile.absolutePath
    }

    /**
     * Sums file lengths recursively. `listFiles()` returns null for a plain file or an unreadable
     * folder. The resulting exception is caught, so that level contributes only what it had added
     * so far; a plain file passed in yields 0.
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            val fileList = file.listFiles()
            for (i in fileList.indices) {
                if (fileList[i].isDirectory) {
                    size = size + getFolderSize(fileList[i])
                } else {
                    size = size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * The first path is labelled as internal storage and every later one as external. Each later
     * label takes its list index, starting at 1, through the format string. Free space may be -1
     * when it cannot be read.
     */
    public fun getStorageList(context: Context): ArrayList<FileManagerSpinnerAdapter.StorageSpinnerItem> {
        val result = ArrayList<FileManagerSpinnerAdapter.StorageSpinnerItem>()
        val list = StorgeUtils.getStorageListPath(context)
        if (list.isNotEmpty()) {

            var name = context.getString(R.string.torrent_internal_storage_name)
            var path = list[0]
            var freeSpace = StorgeUtils.getFreeSpace(path)
            result.add(FileManagerSpinnerAdapter.StorageSpinnerItem(name, path, freeSpace))

            for (i in 1 until list.size) {
                name = String.format(context.getString(R.string.torrent_external_storage_name), i)
                path = list[i]
                freeSpace = StorgeUtils.getFreeSpace(list[i])
                result.add(FileManagerSpinnerAdapter.StorageSpinnerItem(name, path, freeSpace))
            }
        }
        return result
    }

    /**
     * 获取内置sd卡和外置sd卡路径
     */
    fun getStorageListPath(context: Context): ArrayList<String> {
        // Index 0 is always the primary external storage root. The callers rely on that order.
        val result = ArrayList<String>()
        val internalDir = Environment.getExternalStorageDirectory()
        result.add(internalDir.absolutePath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val dirs = context.getExternalFilesDirs(null)
            if (dirs != null) {
                // Starts at 1 because entry 0 of `getExternalFilesDirs` is the primary volume,
                // which is already added above. The other entries are app-specific folders on
                // secondary volumes, not volume roots. Null entries stand for unavailable volumes
                // and are skipped.
                for (i in 1 until dirs.size) {
                    if (dirs[i] == null) continue
                    if (dirs[i].exists()) {
                        result.add(dirs[i].absolutePath)
                        continue
                    }
                    Log.w(TAG, "Unexpected external storage: " + dirs[i].absolutePath)
                }
            }
        }
        return result
    }

    /**
     * 获取当前文件夹下的子项目（文件夹和扩展名为fileExtend的文件）
     */
    fun getChildItems(dir: String, fileExtend: String?): List<FileManagerNode> {
        val items = ArrayList<FileManagerNode>()
        try {
            val fold = File(dir)
            if (!fold.exists() || !fold.isDirectory) {
                return items
            }
            // Every folder except `FileManagerNode.ROOT_DIR` gets a parent-folder entry, placed
            // first in the list.
            val backup = dir != FileManagerNode.ROOT_DIR
            if (backup) {
                items.add(0, FileManagerNode(FileManagerNode.PARENT_DIR, FileNode.Type.DIR))
            }
            val files = fold.listFiles() ?: return items

            for (file in files) {
                val name = file.name
                // A name with no dot gives `lastIndexOf` -1, so `eP` is 0 and the whole name is
                // compared. For example, "a.torrent" gives "torrent", while "README" gives
                // "README". The match is case-sensitive, and a null `fileExtend` lists only
                // folders.
                val eP = name.lastIndexOf(".") + 1
                val ext = name.substring(eP)
                if (file.isDirectory) {
                    items.add(FileManagerNode(file.name, FileNode.Type.DIR))
                } else if (fileExtend != null && ext == fileExtend) {
                    items.add(FileManagerNode(file.name, FileNode.Type.FILE))
                }
            }
        } catch (e: Exception) {
            return items
        }

        return items
    }

    /**
     * Picks the largest video file directly inside `dir`, without recursing. A strict `>` keeps
     * the first file found when sizes tie. Returns null when the folder is missing or holds no
     * video.
     */
    fun getRecommandVideoFormSubDir(dir: String): String? {
        var maxVideo: File? = null
        try {
            val fold = File(dir)
            if (!fold.exists() || !fold.isDirectory) {
                return null
            }
            val files = fold.listFiles() ?: return null
            for (file in files) {
                if (file.isDirectory) {
                    continue
                }
                val name = file.name
                if (isVideoFile(name) &&
                        (maxVideo == null || file.length() > maxVideo.length())) {
                    maxVideo = file
                }
            }
        } catch (e: Exception) {
            return null
        }

        return maxVideo?.absolutePath
    }

    /**
     * 获取当前文件夹下的子项目（视频文件）
     */
    fun getChildVideoItems(dir: String): List<TorrentFileInfo> {
        val items = ArrayList<TorrentFileInfo>()
        try {
            val fold = File(dir)
            if (!fold.exists() || !fold.isDirectory) {
                return items
            }
            val files = fold.listFiles() ?: return items

            for (file in files) {
                val name = file.name
                if (file.isDirectory) {
                    continue
                }
                if (!isVideoFile(name)) {
                    continue
                }
                // Only the file name is filled in; the other `TorrentFileInfo` fields keep their
                // defaults.
                val info = TorrentFileInfo()
                info.mFileName = name
                items.add(info)
            }
        } catch (e: Exception) {
            return items
        }

        return items
    }

    /**
     * The suffix is lowercased before matching, so "Movie.MKV" counts as a video. A name without a
     * dot is compared as a whole, so "mp4" alone also matches.
     */
    fun isVideoFile(url: String): Boolean {
        val eP = url.lastIndexOf(".") + 1
        val suffix = url.substring(eP).toLowerCase()
        when (suffix) {
            "rm", "3gp", "avi", "flv", "mkv", "mp4", "mov", "mpg", "wmv", "mpeg", "rmvb" -> return true
        }
        return false
    }


    fun isExistSDCard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * if path is in SD Card or USB Card
     */
    @SuppressLint("NewApi")
    fun isPathInSDCard(path: String, context: Context): Boolean {
        // Returns false whenever primary storage is not mounted, whatever the path.
        if (!isExistSDCard()) return false
        val storagePaths = StorgeUtils.getStorageListPath(context)
        for (i in 1 until storagePaths.size) {
            val externalFilesDir = File(storagePaths[i])
            // The parent of each secondary app-specific folder is used as the marker. The check is
            // a substring test, not a prefix test.
            val usbDir = externalFilesDir.parentFile.absolutePath
            if (path.contains(usbDir)) return true
        }
        return false
    }

    /**
     * Units are powers of 1024. Values over 100 in the chosen unit drop the decimal. For example,
     * 1536 gives "1.5 K", 150 MiB gives "150 M", and 5,000,000,000 gives "4.7 GB". The decimal
     * separator follows the default locale.
     */
    fun convertFileSize(size: Long): String {
        val KB = 1024L
        val MB = KB * KB
        val GB = MB * KB
        if (size >= GB) {
            return String.format("%.1f GB", size.toFloat() / GB)
        } else if (size >= MB) {
            val floatSize = size.toFloat() / MB
            return if (floatSize > 100) {
                String.format("%.0f M", floatSize)
            } else {
                String.format("%.1f M", floatSize)
            }
        } else if (size >= KB) {
            val floatSize = size.toFloat() / KB
            return if (floatSize > 100) {
                String.format("%.0f K", floatSize)
            } else {
                String.format("%.1f K", floatSize)
            }
        }
        return String.format("%d B", size)
    }

    /**
     * Both branches resolve to the public Downloads folder. An empty string means it neither
     * existed nor could be created.
     */
    fun getDefaultDownloadPath(): String {
        val path: String
        if (isExistSDCard()) {
            val sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            path = sdcardDir.absolutePath
        } else {
            val cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            path = cacheDir.absolutePath
        }
        val downloadDir = File(path)
        if ((!downloadDir.exists() || !downloadDir.isDirectory) && !downloadDir.mkdirs()) {
            return ""
        }
        return path
    }

    /**
     * Returns the primary external storage root, or "" when it is missing and cannot be created.
     */
    fun getUserDirPath(): String {
        val path = Environment.getExternalStorageDirectory().absolutePath
        val downloadDir = File(path)
        return if ((!downloadDir.exists() || !downloadDir.isDirectory) && !downloadDir.mkdirs()) {
            ""
        } else path
    }

    /**
     * Only a fully mounted state counts as writable. `isStorageReadable` also accepts read-only
     * mounts.
     */
    fun isStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    fun isStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    fun parsePath(path: String?): Array<String> {
        return if (path != null && !TextUtils.isEmpty(path)) {

            // A leading separator yields an empty first element, and trailing empty elements are
            // dropped. For example, "/sdcard/a/" gives ["", "sdcard", "a"].
            path.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        } else {
            emptyArray()
        }
    }

    fun fileExist(path: String?): Boolean {
        return !(path == null || TextUtils.isEmpty(path)) && File(path).exists()
    }

    /**
     * A path that names no partition makes `usableSpace` return 0 rather than throw. `StatFs` is
     * tried only if it throws, and -1 means both attempts failed.
     */
    fun getFreeSpace(path: String): Long {
        try {
            return File(path).usableSpace
        } catch (e: Exception) {

            try {
                val stat = StatFs(path)
                // Before API 18, the byte count is computed as available blocks times block size.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stat.availableBytes else stat.availableBlocks.toLong() * stat.blockSize
            } catch (e1: Exception) {
                return -1
            }

        }

    }

    fun getTempDir(context: Context): File? {
        val tempDir = File(context.getExternalFilesDir(null), TEMP_DIR)
        return if (!tempDir.exists() && !tempDir.mkdirs()) {
            null
        } else tempDir
    }

    @Throws(IOException::class)
    fun cleanTempDir(context: Context) {
        val tempDir = getTempDir(context) ?: throw FileNotFoundException("Temp dir not found")
        FileUtils.cleanDirectory(tempDir)
    }

    @Throws(IOException::class)
    fun makeTempFile(context: Context, postfix: String): File {
        return File(getTempDir(context), UUID.randomUUID().toString() + postfix)
    }

    @Throws(IOException::class)
    fun copyContentURIToFile(context: Context, uri: Uri, file: File) {

        // A null stream from the resolver is turned into a `NullPointerException`.
        val inputStream = context.contentResolver.openInputStream(uri) ?: throw NullPointerException()
        org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, file)
    }

    /**
     * Deletes depth-first, because a folder can only be removed once its children are gone. A path
     * that does not exist is only logged.
     */
    fun deleteFile(file: File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()

            } else if (file.isDirectory) {
                val files = file.listFiles()
                for (i in files.indices) {
                    deleteFile(files[i])
                }
            }
            file.delete()

        } else {
            Log.e(TAG, "delete file no exists " + file.absolutePath)
        }
    }


    /**
     * 将path_a的文件复制到路径path_b下
     */
    @Throws(IOException::class)
    fun copyFileToDirectory(path_a: String, path_b: String): Boolean {
        // Identical strings count as success with no copy. Returns false only when the source is
        // missing; copy failures propagate as `IOException`.
        if (path_a == path_b) return true

        val sourceFile = File(path_a)
        val toFile = File(path_b)

        val toFilePath = File(toFile.absolutePath + File.separator + sourceFile.name)

        if (!sourceFile.exists()) return false
        // A same-named target is removed first. `File.delete` leaves a non-empty folder in place.
        if (toFilePath.exists()) toFilePath.delete()

        if (sourceFile.isDirectory) {
            org.apache.commons.io.FileUtils.copyDirectoryToDirectory(sourceFile, toFile)
        } else {
            org.apache.commons.io.FileUtils.copyFileToDirectory(sourceFile, toFile)
        }

        return true
    }


    /**
     * 将path_a的文件移动到路径path_b下
     */
    @Throws(IOException::class)
    fun moveFileToDirectory(path_a: String, path_b: String): Boolean {

        if (path_a == path_b) return true

        val sourceFile = File(path_a)
        val toFile = File(path_b)

        val toFilePath = File(toFile.absolutePath + File.separator + sourceFile.name)

        if (!sourceFile.exists()) return false
        // The move helpers refuse an existing destination, which is why the target is deleted
        // first. A non-empty target folder survives that delete. The `true` flag creates `path_b`
        // when it is missing.
        if (toFilePath.exists()) toFilePath.delete()

        if (sourceFile.isDirectory) {
            org.apache.commons.io.FileUtils.moveDirectoryToDirectory(sourceFile, toFile, true)
        } else {
            org.apache.commons.io.FileUtils.moveFileToDirectory(sourceFile, toFile, true)
        }

        return true
    }

    /**
     * Each directory getter below follows this pattern: it resolves a relative path under the
     * app's external files dir, creates it when absent, and returns null only if creation fails.
     */
    fun getAppDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), MainDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }


    fun getTorrentDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), TorrentDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }


    fun getTempMoviesDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), MoviesDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }

    fun getTempPlayNowDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), PlayNowDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }


    /**
     * `saveBitmapToSD` writes its JPEGs here.
     */
    fun getTempScreenShotDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), ScreenShotDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }


    fun getWebViewShotDir(context: Context): File? {
        val dir = File(context.getExternalFilesDir(null), WebViewShotDir)
        return if (!dir.exists() && !dir.mkdirs()) {
            null
        } else dir
    }


    /**
     * Deletes everything under `file` except entries called `name`. A non-empty folder called
     * `pathName` is spared, but an empty one is deleted because only `name` is checked there. A
     * folder still holding a kept file survives its `delete()` call, because non-empty folders
     * cannot be removed. For example, root "movies" with `pathName` "movies" and `name` "a.mp4"
     * keeps the root and a.mp4 and removes everything else.
     */
    fun RecursionDeleteExceptFile(file: File, pathName: String, name: String) {
        if (file.isFile) {
            if (file.name != name) {
                file.delete()
            }
            return
        }
        if (file.isDirectory) {
            val childFile = file.listFiles()
            if (childFile == null || childFile.isEmpty()) {
                if (file.name != name) {
                    file.delete()
                }
                return
            }
            for (childFile2 in childFile) {
                RecursionDeleteExceptFile(childFile2, pathName, name)
            }
            if (file.name != name && file.name != pathName) {
                file.delete()
            }
        }
    }


    /**
     * Removes the whole tree post-order, deleting children before their parent. An unreadable
     * folder (null listing) is treated as empty, and its deletion is simply attempted.
     */
    fun RecursionDeleteFile(file: File) {
        if (file.isFile) {
            file.delete()
            return
        }
        if (file.isDirectory) {
            val childFile = file.listFiles()
            if (childFile == null || childFile.isEmpty()) {
                file.delete()
                return
            }
            for (childFile2 in childFile) {
                RecursionDeleteFile(childFile2)
            }
            file.delete()
        }
    }

}
