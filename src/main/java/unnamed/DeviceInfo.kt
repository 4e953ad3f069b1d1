package unnamed

import android.os.SystemClock

/**
 * Boot time is the wall clock minus uptime, so it shifts whenever the clock is changed.
 */
object DeviceInfo {
    /** When the device booted, in epoch seconds. */
    val deviceStartTime: Long
        get() = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000
}
