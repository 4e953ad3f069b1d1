/*
 * Gives today, yesterday and tomorrow as yyyy-MM-dd strings, using the device's default time zone
 * and one shared, lazily built formatter.
 */
package com.welveno.ad.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal object TimeUtil {
    private val dFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE) }
    val localDate: String get() = dFormat.format(Calendar.getInstance().time)
    val yesterdayLocalDate: String
        get() {
            val cal = Calendar.getInstance()
            // Calendar.add carries over month and year boundaries, so the first of a month yields
            // the last day of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -1)
            return dFormat.format(cal.time)
        }
    val tomorrowLocalDate: String
        get() {
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, 1)
            return dFormat.format(cal.time)
        }
}
