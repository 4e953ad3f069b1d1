/*
 * Callbacks for interstitial full-screen ads, covering load, caching, display, clicks, closing and
 * video progress. Each has an empty body, so implementers override only what they handle.
 */
package com.welveno.ad.listener

/**
 * 插屏广告接口
 */
interface InterstitialFullAdListener: ICommonAdListener {

    fun onInterstitialFullAdLoad() {}

    fun onInterstitialFullCached() {}

    fun onAdLeftApplication() {}

    fun onAdOpened() {}

    fun onInterstitialFullClick() {}

    fun onInterstitialFullClosed() {}

    fun onInterstitialFullLoadFail(code: Int, msg: String) {}

    fun onInterstitialFullShow() {}

    /**
     * adError is typed Any, so an implementation must cast it itself.
     */
    fun onInterstitialFullShowFail(adError: Any) {}

    fun onRewardVerify() {}

    fun onVideoComplete() {}

    fun onVideoError() {}

    fun onSkippedVideo() {}
}
