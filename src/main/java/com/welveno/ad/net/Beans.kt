package com.welveno.ad.net

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/** A self-served ad: the image or video to show and where a click leads. */
class SplashBean(val imgUrl: String?, val jumpType: String?, val jumpUrl: String?)

/**
 * Same fields as SplashBean, used for the interstitial.
 */
class InsertBean(val imgUrl: String?, val jumpType: String?, val jumpUrl: String?)

/**
 * Like SplashBean, with a video URL added.
 */
class VideoBean(val videoUrl: String?, val imgUrl: String?, val jumpType: String?, val jumpUrl: String?)

class FeedBean(
    val topUrl: String?,
    val url: String?,
    val bottomUrl: String?,
    val jumpType: String?,
    val jumpUrl: String?
)

/** The show/skip patterns of the self-served ads, one character a request ("1" shows). */
class AdLoopPlayBean(
    val videoLoopPlay: String,
    val feedLoopPlay: String,
    val splashLoopPlay: String,
    val insertLoopPlay: String
)

/** The launch plan: activation and valuable-ad thresholds. */
class ReportBehaviorBean(
    val cpmComplete: Int,
    val activatePlan: Int,
    val delayActivateCpm: Int,
    val lowSplashCpmFilter: Int,
    val topAdCount: Int,
    val adValueCount: Int,
    val splashCpmValue: Int,
    val insertCpmValue: Int,
    val videoCpmValue: Int,
    val feedCpmValue: Int
)

/**
 * Pairs a loaded reward video with the requestId it was loaded under.
 */
class AdVideoEntity(val requestId: String, val gmRewardAd: TTRewardVideoAd)

/**
 * Pairs a loaded full-screen video, used as the interstitial, with its requestId.
 */
class AdInsertEntity(val requestId: String, val gmInterstitialFullAd: TTFullScreenVideoAd)
