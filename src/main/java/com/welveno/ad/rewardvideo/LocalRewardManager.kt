/*
 * Decides on each request whether to open the reward-video screen or report reward-and-close at
 * once, counting attempts under a shared lock.
 */
package com.welveno.ad.rewardvideo

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.welveno.ad.activity.RewardVideoActivity
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.config.LocalAdType
import com.welveno.ad.util.NetworkUtil

object LocalRewardManager {

    private var rewardVideoCount = 0

    @Volatile
    var lock = Any()

    private val videoCount: Int
        get() = synchronized(lock) {
            return rewardVideoCount
        }

    private fun incrementCount() {
        synchronized(lock) {
            rewardVideoCount++
        }
    }


    fun playLocalVideo(activity: FragmentActivity) {
        // With no connection the attempt is not counted and the listener is told reward-and-close.
        if (!NetworkUtil.isConnected()) {
            ToastUtils.showShort("当前网络状态不佳")
            LocalRewardBridge.onRewardAndClose()
            return
        }
        // Counted before the check, so the first call passes 1 to isNeedLoad.
        incrementCount()
        if (LocalAdConfig.isNeedLoad(videoCount, LocalAdType.VIDEO)) {
            RewardVideoActivity.startActivity(activity)
        } else {
            LocalRewardBridge.onRewardAndClose()
        }
    }

}
