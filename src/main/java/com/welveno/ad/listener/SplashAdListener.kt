/*
 * Combines the SDK's splash load listener and splash display listener with the common hooks, and
 * makes every callback a no-op by default. onSplashAdFinished is the only method here that does
 * not override an SDK interface.
 */
package com.welveno.ad.listener

import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * 开屏广告
 */
interface SplashAdListener: ICommonAdListener, TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {

    override fun onSplashAdClick(ad: CSJSplashAd?) {}

    override fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int) {}

    override fun onSplashAdShow(ad: CSJSplashAd?) {}

    override fun onSplashLoadFail(error: CSJAdError?) {}

    override fun onSplashLoadSuccess(ad: CSJSplashAd?) {}

    override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {}

    fun onSplashAdFinished() {}
}
