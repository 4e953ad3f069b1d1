/*
 * Wraps an app-side InterstitialFullAdListener in the SDK's full-screen video interaction
 * listener, so full-screen interstitial events reach app code.
 */
package com.welveno.ad.util

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welveno.ad.listener.InterstitialFullAdListener

object AdaptUtil {

    /**
     * Each call returns a new wrapper holding the given listener; each SDK callback calls exactly
     * one listener method, with no other logic.
     */
    fun adapt(listener: InterstitialFullAdListener): TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        // Forwards the SDK callbacks to the app's own listener
        return object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                listener.onInterstitialFullShow()
            }

            override fun onAdVideoBarClick() {
                listener.onInterstitialFullClick()
            }

            override fun onAdClose() {
                listener.onInterstitialFullClosed()
            }

            override fun onVideoComplete() {
                listener.onVideoComplete()
            }

            override fun onSkippedVideo() {
                listener.onSkippedVideo()
            }
        }
    }
}
