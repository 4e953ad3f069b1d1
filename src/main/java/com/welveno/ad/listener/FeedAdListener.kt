/*
 * Callback set for feed ads, with every method an empty default. It covers SDK feed-ad loading,
 * rendering, showing and clicks, plus locally built ad views.
 */
package com.welveno.ad.listener

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd

/**
 * 信息流广告
 */
interface FeedAdListener: ICommonAdListener {

    fun onSingleLoaded(ad: TTFeedAd) {}
    fun onAdLoadedFail() {}

    fun onRenderSuccess(adView: View) {}
    fun onRenderFail(view: View?) {}

    /**
     * 广告播放状态
     */
    fun onAdShow() {}
    fun onAdClick() {}
    fun onDislike() {}

    /**
     * 本地单个广告
     */
    fun onLocalSingleLoaded(adView: View) {}

}
