/*
 * Merges the SDK's reward-video load listener and interaction listener with the common hooks. Each
 * SDK callback gets an empty default, so one object can be passed as both listeners.
 */
package com.welveno.ad.listener

import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

interface RewardedAdListener :
    TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener,
    ICommonAdListener {

    /*
    * 手动校验
    * */
    fun onManuVerify() {}

    /*
    * 广告加载成功
    * */
    fun onRewardVideoAdLoad() {}

    /* Csj广告回调 */
    override fun onAdShow() {}

    override fun onAdClose() {}

    override fun onVideoComplete() {}

    override fun onVideoError() {}

    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {}

    override fun onError(code: Int, message: String?) {}
}
