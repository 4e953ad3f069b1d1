package unnamed

import com.welveno.ad.util.LogUtil
import com.welveno.startover_lib.base.StartoverBaseActivity

/** Starts the reward video that pays out a red-packet sign. */
object RewardLauncher {
    /**
     * Shows a reward video on activity's ad helper and runs dismissAction once it rewards. debug
     * logs the start; clearCache releases the helper's ads and attaches it again first.
     */
    fun start(activity: StartoverBaseActivity, debug: Boolean, clearCache: Boolean, dismissAction: () -> Unit) {
        if (debug) LogUtil.d("RewardLauncher", "start from ${activity.javaClass.simpleName}")
        if (clearCache) {
            activity.releaseAd()
            // Releasing drops the helper's ads, so the activity is attached to it again before the
            // video is asked for.
            activity.attachActivity(activity)
        }
        // Only dismissAction carries the caller's work; the other callbacks do nothing.
        activity.showRewardAd(true, {}, dismissAction, {}, {}, false)
    }
}
