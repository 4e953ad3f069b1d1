package unnamed

import android.view.ViewGroup
import com.welveno.startover_lib.base.StartoverBaseActivity

/** The ad calls a red-packet activity offers. */
interface AdHost {
    /**
     * After this call, AdHelper's other calls do nothing until the next attach.
     */
    fun releaseAd()
    fun loadNativeAd(viewGroup: ViewGroup?, adControl: AdSlot?, from: String, isCheck: Boolean, hasBack: Boolean)
    fun showRewardAd(verify: Boolean, onShow: () -> Unit, onReward: () -> Unit, inValid: () -> Unit, always: () -> Unit, isSilent: Boolean)
    /**
     * Must come before the other calls, which AdHelper ignores until an activity is attached.
     */
    fun attachActivity(activity: StartoverBaseActivity)
    fun showStartAd(onShow: () -> Unit, onClose: () -> Unit, onLoaded: () -> Unit)
}

/** Names the ad place a native ad is loaded for. */
interface AdSlot
