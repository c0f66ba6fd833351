package zmob.com.magnetman.other.view.widget.TextView

import android.content.Context
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * TextView that types its text out one character at a time, like a typewriter.
 */
class CustomFontTypeWriterTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        private const val CHAR_INTERVAL_MS = 50L
    }

    private val mHandler = Handler()
    private var mPrintText: String = ""
    private var mPrintIndex = 0

    private val printRunnable = object : Runnable {
        override fun run() {
            mPrintIndex++
            text = mPrintText.substring(0, mPrintIndex)
            if (mPrintIndex < mPrintText.length) {
                mHandler.postDelayed(this, CHAR_INTERVAL_MS)
            }
        }
    }

    /**
     * Clears the view and, after delay milliseconds, types text out. A new call stops the text
     * still being typed. A null text leaves the view empty.
     */
    fun printText(text: String?, delay: Long) {
        mHandler.removeCallbacks(printRunnable)
        mPrintText = text ?: ""
        mPrintIndex = 0
        setText("")
        if (mPrintText.isNotEmpty()) {
            mHandler.postDelayed(printRunnable, delay)
        }
    }
}
