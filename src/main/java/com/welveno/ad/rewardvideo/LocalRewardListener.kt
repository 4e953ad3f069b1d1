/*
 * Callbacks for a self-served reward video's show, reward and invalid outcomes.
 */
package com.welveno.ad.rewardvideo

interface LocalRewardListener {
    fun onShow()
    fun onReward()
    fun onRewardAndClose()
    fun inValid()
    fun inValidAndClose()
}
