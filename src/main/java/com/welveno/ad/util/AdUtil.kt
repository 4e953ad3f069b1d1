/*
 * Builds the ad SDK's AdSlot requests for the feed, half-screen interstitial, full-screen
 * interstitial, reward video and splash placements. Each builder reads its code ID from
 * SQAdManager.adConfig when it is called. All five share the same mediation settings: sound on at
 * full volume, with bid notification enabled. The object also exposes an identifier that is
 * generated at random once per process.
 */
package com.welveno.ad.util

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.welveno.ad.SQAdManager
import java.util.UUID

object AdUtil {

    /**
     * A random UUID made on first read and reused afterwards; nothing is read from the device, so
     * a new process gets a new value.
     */
    private val mAndroidId: String by lazy { UUID.randomUUID().toString() }

    val androidId: String
        get() = mAndroidId

    // 信息流
    fun getAdSlotFeed(
        activity: Activity,
        adWidth: Int = 640,
        adCount: Int = 1
    ): AdSlot {
        // Width adWidth is passed through unchanged (640 by default), while the height is a fixed
        // 340 dp converted to pixels with UIUtils.dp2px.
        return AdSlot.Builder()
            .setCodeId(SQAdManager.adConfig.feed.id)
            .setImageAcceptedSize(adWidth, UIUtils.dp2px(activity, 340f))
            .setAdCount(adCount)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .setVolume(1f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }

    // 插屏广告（半幅）
    fun getAdSlotInterstitial(): AdSlot {
        // Identical to the full-screen builder except for the code ID, which comes from
        // interstitial.id instead of full.id.
        return AdSlot.Builder()
            .setCodeId(SQAdManager.adConfig.interstitial.id)
            .setOrientation(1)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .setVolume(1f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }

    // 插屏广告（全屏）
    fun getAdSlotInterstitialFull(): AdSlot {
        return AdSlot.Builder()
            .setCodeId(SQAdManager.adConfig.full.id)
            .setOrientation(1)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .setVolume(1f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }

    // 激励视频
    fun getAdSlotRewardVideo(): AdSlot {
        // Uses the same orientation value and mediation settings as the two interstitial slots,
        // with the code ID taken from reward.id.
        return AdSlot.Builder()
            .setCodeId(SQAdManager.adConfig.reward.id)
            .setOrientation(1) //期望视频的播放方向
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .setVolume(1f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }

    // 开屏广告
    fun getAdSlotSplash(activity: Activity): AdSlot {
        // The express view size takes dp values, so the screen width is read in dp and the pixel
        // height is converted to dp; the image size below takes raw pixels.
        val dp = UIUtils.getScreenWidthDp(activity)
        val px = UIUtils.getScreenWidthInPx(activity)
        val screenHeight = UIUtils.getScreenHeight(activity)
        val height = UIUtils.px2dip(activity, screenHeight)
        // Only the splash slot turns on the shake button and turns off mediation preload.
        return AdSlot.Builder().setCodeId(SQAdManager.adConfig.splash.id)
            .setExpressViewAcceptedSize(dp.toFloat(), height.toFloat())
            .setImageAcceptedSize(px, screenHeight)
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setSplashShakeButton(true)//是否支持开屏摇一摇按钮
                    .setSplashPreLoad(false)
                    .setMuted(false)
                    .setVolume(1f)
                    .setBidNotify(true)
                    .build()
            )
            .build()
    }
}
