/*
 * Formats times for display: a clock-and-date string, an elapsed duration, and a localized "time
 * ago" phrase picked from string resources by the largest unit that fits.
 */
package zmob.com.magnetman.other.Utils

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Date

import zmob.com.magnetman.R

class DateUtils {
    companion object {
        fun formatDate(milliSecond : Long): String? {
            var date = Date(milliSecond)
            // Uses the device's default locale and time zone, and the pattern puts the time before
            // the month and day.
            var formatter = SimpleDateFormat("HH:mm MM-dd")
            return formatter.format(date)
        }
        fun formatMilliSecond(milliSecond : Long): String? {
            // Integer division drops milliseconds. For example, 3,725,000 ms gives 3725 s, hour 1,
            // minute 2, second 5, so "01:02:05", while 125,000 ms gives "02:05". Hours over 99
            // print more digits.
            var seconds = milliSecond / 1000
            var hour = seconds / (60 * 60)
            var minute = seconds % (60 * 60) / 60
            var second = seconds % 60
            var timeString = if(0L != hour) {
                String.format("%02d:%02d:%02d",hour,minute,second)
            } else {
                String.format("%02d:%02d",minute,second)
            }
            return timeString
        }

        fun formatTimeAgo(milliSecond : Long, context: Context) : String? {
            var deltaTime = System.currentTimeMillis() - milliSecond
            // A month is fixed at 30 days; 30 * 24 * 60 * 60 is 2,592,000 as Int, then it is
            // widened to Long by the multiplication with 1000L.
            var deltaTimeInMonth = 30 * 24 * 60 * 60 * 1000.toLong()

            // Comparisons are strict and counts are floored. Exactly 30 days falls to weeks and
            // shows 4, and 10 days shows 1 week. A future time makes deltaTime negative and
            // reaches the "now" string.
            return if(deltaTime > deltaTimeInMonth) {
                var deltaTimeInMonthCount = deltaTime / deltaTimeInMonth.toDouble()
                context.resources.getString(R.string.date_format_ago_month,Math.floor(deltaTimeInMonthCount).toInt())
            } else if(deltaTime > 7 * 24 * 60 * 60 * 1000.toLong()) {
                var deltaTimeInWeekCount = deltaTime / (7 * 24 * 60 * 60 * 1000.toLong()).toDouble()
                context.resources.getString(R.string.date_format_ago_week,Math.floor(deltaTimeInWeekCount).toInt())
            }else if(deltaTime > 1 * 24 * 60 * 60 * 1000.toLong()) {
                var deltaTimeInDayCount = deltaTime / (24 * 60 * 60 * 1000.toLong()).toDouble()
                context.resources.getString(R.string.date_format_ago_day,Math.floor(deltaTimeInDayCount).toInt())
            } else if(deltaTime > 1 * 60 * 60 * 1000.toLong()) {
                var deltaTimeInHourCount = deltaTime / (1 * 60 * 60 * 1000.toLong()).toDouble()
                context.resources.getString(R.string.date_format_ago_hour,Math.floor(deltaTimeInHourCount).toInt())
            } else if(deltaTime > 1 * 60 * 1000.toLong()) {
                var deltaTimeInMinCount = deltaTime / (1 * 60 * 1000.toLong()).toDouble()
                context.resources.getString(R.string.date_format_ago_min,Math.floor(deltaTimeInMinCount).toInt())
            } else {
                context.resources.getString(R.string.date_format_ago_now)
            }
        }
    }
}
