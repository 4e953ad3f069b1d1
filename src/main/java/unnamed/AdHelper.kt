package unnamed

import android.view.ViewGroup
import com.welveno.ad.SQAdBridge
import com.welveno.startover_lib.base.StartoverBaseActivity

/** Runs a red-packet activity's ads through SQAdBridge. */
class AdHelper : AdHost {
    /**
     * Both are cleared by releaseAd. Every call returns without effect before attachActivity or
     * after release.
     */
    private var activity: StartoverBaseActivity? = null
    private var bridge: SQAdBridge? = null

    override fun attachActivity(activity: StartoverBaseActivity) {
        this.activity = activity
        // Each attach makes a new bridge bound to that activity.
        bridge = SQAdBridge(activity)
    }

    override fun releaseAd() {
        activity = null
        bridge = null
    }

    /** Shows a feed ad in viewGroup; with isCheck, not when it already shows one. */
    override fun loadNativeAd(viewGroup: ViewGroup?, adControl: AdSlot?, from: String, isCheck: Boolean, hasBack: Boolean) {
        val activity = activity ?: return
        // A null viewGroup counts as empty.
        if (isCheck && (viewGroup?.childCount ?: 0) > 0) return
        bridge?.startFeed(activity, viewGroup, from = from)
    }

    /**
     * Shows a reward video; without verify an invalid video rewards too. always runs after either
     * outcome; isSilent shows the video silently.
     */
    override fun showRewardAd(verify: Boolean, onShow: () -> Unit, onReward: () -> Unit, inValid: () -> Unit, always: () -> Unit, isSilent: Boolean) {
        val activity = activity ?: return
        // Each outcome calls always exactly once, after its own callback.
        bridge?.startRewardVideo(
            activity,
            onShow = onShow,
            inValid = {
                if (verify) inValid() else onReward()
                always()
            },
            onReward = {
                onReward()
                always()
            },
            isSilent = isSilent
        )
    }

    /** The start ad is an interstitial. */
    override fun showStartAd(onShow: () -> Unit, onClose: () -> Unit, onLoaded: () -> Unit) {
        val activity = activity ?: return
        bridge?.startInterstitial(activity, onLoaded, onShow, onClose)
    }
}
