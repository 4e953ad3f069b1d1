package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call makes its own SimpleDateFormat in the device's default zone and locale.
 */
object TimeUtil {
    /**
     * Formats the clock time of timeMillis as HH:mm:ss, so a time counted from a local midnight
     * reads as that duration.
     */
    fun formatDuration(timeMillis: Long): String =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timeMillis))

    /** Today as yyyy-MM-dd. */
    fun currentDate(): String = com.welveno.ad.util.TimeUtil.localDate
}
