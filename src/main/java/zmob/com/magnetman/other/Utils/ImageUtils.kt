/*
 * Bitmap helpers: JPEG recompression of a bitmap, dp-to-pixel conversion, and two ways of
 * capturing a WebView, either into an in-memory bitmap the size of the display or into a JPEG
 * file.
 */
package zmob.com.magnetman.other.Utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.DisplayMetrics

import com.tencent.smtt.sdk.WebView

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class ImageUtils {
    companion object {
        fun compressImage(image: Bitmap): Bitmap {

            // The first compression at quality 50 decides whether the loop runs at all. Each pass
            // re-encodes the original bitmap, never the previous output.
            val baos = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos) //质量压缩方法，把压缩后的数据存放到baos中
            var options = 100

            // size.div(1024) floors, so output up to 103,423 bytes counts as 100 KB and ends the
            // loop; it also ends after quality 0, the lowest compress takes.
            while(baos.toByteArray().size.div(1024) > 100 && options > 0) //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            {
                baos.reset() //重置baos即让下一次的写入覆盖之前的内容
                options -= 10 //图片质量每次减少10
                image.compress(Bitmap.CompressFormat.JPEG, options, baos) //将压缩后的图片保存到baos中
            }
            val isBm = ByteArrayInputStream(baos.toByteArray())
            // Decoding gives a fresh Bitmap that carries the JPEG artifacts, but its memory size
            // depends only on width, height and config, not on the byte count.
            val bitmap = BitmapFactory.decodeStream(isBm, null, null)

            return bitmap
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.getResources()
            val metrics = resources.getDisplayMetrics()
            // Scales by density over the 160 dpi baseline: at 480 dpi, 10 dp becomes 30 px.
            return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        fun captureWebViewVisibleSize(webView: WebView, activity: Activity): Bitmap? {
            val dm = activity.windowManager
            val width = dm.defaultDisplay.width
            val height = dm.defaultDisplay.height
            val picture = webView.capturePicture()
            // The bitmap is display-sized, so any picture content beyond that width and height is
            // cut off by the canvas.
            val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            picture.draw(c)
            return b
        }

        fun captureWebView(webView: WebView, file: File) : String {
            webView.setDrawingCacheEnabled(true)
            webView.buildDrawingCache()
            val bmp = webView.drawingCache
            try {
                // The file name comes from the URL's hash code, so capturing the same URL again
                // overwrites its earlier image in the given directory.
                val fileImagePath = file.absolutePath + File.separator + webView.url.hashCode() + ".jpg"
                // 格式为 JPEG
                FileOutputStream(fileImagePath).use { fos -> bmp.compress(Bitmap.CompressFormat.JPEG, 5, fos) }
                // 回收内存
                bmp.recycle()
                webView.setDrawingCacheEnabled(false)
                return fileImagePath
            } catch (e: Exception) {
                return ""
            }
        }
    }

}
