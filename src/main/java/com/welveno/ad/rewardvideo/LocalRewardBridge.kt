/*
 * Forwards reward-video events to a single settable listener; a newer listener replaces the older
 * one, and events raised before any is set are dropped.
 */
package com.welveno.ad.rewardvideo

object LocalRewardBridge {
    private var rewardListener: LocalRewardListener? = null
    fun setRewardListener(listener: LocalRewardListener) {
        LocalRewardBridge.rewardListener = listener
    }

    fun inValid() {
        rewardListener?.inValid()
    }

    fun inValidAndClose() {
        rewardListener?.inValidAndClose()
    }

    fun onReward() {
        rewardListener?.onReward()
    }

    fun onRewardAndClose() {
        rewardListener?.onRewardAndClose()
    }

    fun onShow() {
        rewardListener?.onShow()
    }
}
