/*
 * Stand-in for the update-app library's Kotlin entry (com.vector.update_app_kotlin, not served by
 * any registry): asks the update url, through the app's HttpManager, whether a newer version than
 * this app's versionName exists; if so shows its notes in a dialog whose button downloads the apk
 * (with a progress dialog) and opens it for install.
 * The answer: {"status":200,"message":"ok","data":{"update":true,"version":"1.1","notes":"...","url":"http://.../app.apk"}}
 */
package com.vector.update_app_kotlin

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.google.gson.Gson
import com.vector.update_app.HttpManager
import java.io.File

fun Activity.updateApp(updateUrl: String, httpManager: HttpManager, block: UpdateAppManager.Builder.() -> Unit = {}): UpdateAppManager {
    return UpdateAppManager.Builder(this, updateUrl, httpManager).apply(block).build()
}

/** What checkNewApp reports besides the update dialog. */
open class Callback {
    internal var onNoNewApp: (() -> Unit)? = null

    /** Runs when the answer says there is no newer version. */
    fun noNewApp(block: () -> Unit) {
        onNoNewApp = block
    }
}

class UpdateAppManager private constructor(private val activity: Activity, private val updateUrl: String, private val httpManager: HttpManager) {

    class Builder(private val activity: Activity, private val updateUrl: String, private val httpManager: HttpManager) {
        fun build() = UpdateAppManager(activity, updateUrl, httpManager)
    }

    private class Answer(val status: Int, val data: Info?)

    private class Info(val update: Boolean, val version: String?, val notes: String?, val url: String?)

    /** Shows the update dialog when there is a newer version; nothing otherwise. */
    fun update() = check(null)

    /** As update(), and runs the callback's noNewApp when there is no newer version. */
    fun checkNewApp(callback: Callback) = check(callback)

    private fun check(callback: Callback?) {
        val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        httpManager.asyncGet(updateUrl, mapOf("version" to current), object : HttpManager.Callback {
            override fun onResponse(result: String) {
                val info = try {
                    Gson().fromJson(result, Answer::class.java)?.takeIf { it.status == 200 }?.data
                } catch (e: RuntimeException) {
                    null
                } ?: return
                val version = info.version
                val url = info.url
                activity.runOnUiThread {
                    if (info.update && version != null && url != null && compareVersions(version, current) > 0) {
                        if (!activity.isFinishing) showUpdate(version, info.notes ?: "", url)
                    } else {
                        callback?.onNoNewApp?.invoke()
                    }
                }
            }

            override fun onError(error: String) {
            }
        })
    }

    private fun showUpdate(version: String, notes: String, url: String) {
        AlertDialog.Builder(activity)
                .setTitle("New version $version")
                .setMessage(notes)
                .setPositiveButton("Update") { _, _ -> download(url) }
                .setNegativeButton("Later", null)
                .show()
    }

    private fun download(url: String) {
        val dialog = ProgressDialog(activity).apply {
            setTitle("Downloading")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = 100
            setCancelable(false)
        }
        val folder = activity.externalCacheDir ?: activity.cacheDir
        val fileName = Uri.parse(url).lastPathSegment ?: "update.apk"
        httpManager.download(url, folder.absolutePath, fileName, object : HttpManager.FileCallback {
            override fun onBefore() {
                activity.runOnUiThread { dialog.show() }
            }

            override fun onProgress(progress: Float, total: Long) {
                activity.runOnUiThread { dialog.progress = (progress * 100).toInt() }
            }

            override fun onError(error: String) {
                activity.runOnUiThread {
                    dialog.dismiss()
                    Toast.makeText(activity, "Download failed: $error", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onResponse(file: File) {
                activity.runOnUiThread {
                    dialog.dismiss()
                    install(file)
                }
            }
        })
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /** Compares dotted numbers part by part ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split(".")
        val pb = b.split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val diff = part(pa, i).compareTo(part(pb, i))
            if (diff != 0) return diff
        }
        return 0
    }

    private fun part(parts: List<String>, i: Int) = parts.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L
}
