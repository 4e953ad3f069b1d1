package unnamed

import android.os.SystemClock
import android.view.View
import com.blankj.utilcode.util.ToastUtils

/** Runs block on a click unless the previous accepted click is less than intervalMs ago. */
fun <T : View> T.clickWithTrigger(intervalMs: Long, block: (T) -> Unit) {
    // Held per call, so each clickWithTrigger call keeps its own interval.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Zero means no click yet, so the first click always runs.
        if (lastClick == 0L || now - lastClick >= intervalMs) {
            lastClick = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}

/** Shows this text as a short toast, from any thread. */
fun String.showToast() {
    ToastUtils.showShort(this)
}
