/*
 * Routes each kind of ad request through the same three checks in order: the shared member flag,
 * then the local-ad flag, then a lazily created delegate for that ad type. Both flags live in
 * global objects (SQAdManager, ReSplashHelper), so one bridge's setters affect every caller that
 * reads them. Prepare methods launch preloads in the activity's lifecycleScope, so they are
 * cancelled when the activity is destroyed. Pending retries go through one main-looper Handler and
 * re-enter the same start method, so every check runs again on each attempt.
 */
package com.welveno.ad

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.welveno.ad.delegate.DelegateFeed
import com.welveno.ad.delegate.DelegateFull
import com.welveno.ad.delegate.DelegateInterstitialNew
import com.welveno.ad.delegate.DelegateRewardVideo
import com.welveno.ad.delegate.DelegateSplash
import com.welveno.ad.insert.LocalInsertAdManager
import com.welveno.ad.listener.FeedAdListener
import com.welveno.ad.localfeed.LocalFeedManager
import com.welveno.ad.rewardvideo.LocalRewardBridge
import com.welveno.ad.rewardvideo.LocalRewardListener
import com.welveno.ad.rewardvideo.LocalRewardManager
import com.welveno.ad.splash.LocalSplashManager
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.ReSplashHelper
import kotlinx.coroutines.launch

/**
 * 描述 广告流程桥接类. 主要是为了简化广告 api 调用逻辑，
 */
class SQAdBridge(activity: FragmentActivity) {

    /** 开屏广告 */
    private val mSplashAdDelegate by lazy { DelegateSplash(activity) }

    /** 激励视频广告 */
    private val mRewardVideoAdDelegate by lazy { DelegateRewardVideo() }

    /** 插屏广告 */
    private val mInterstitialAdDelegate by lazy { DelegateInterstitialNew() }

    /** 原生广告 */
    private val mFeedAdDelegate by lazy { DelegateFeed(activity) }

    /** 全屏广告 */
    private val mFullAdDelegate by lazy { DelegateFull() }

    /** 主线程 Handler，用于延迟重试 */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /** 标记为会员用户，不再展示广告 */
    fun excludeAdViaMember() {
        // Global, not per bridge; the splash, interstitial, full and feed start methods read it,
        // but startRewardVideo does not.
        SQAdManager.isMember = true
    }

    /** 从后台返回时排除所有场景 */
    fun excludeFromBackground() {
        // The bridge itself never reads excludeAllScene; only the flag is set here.
        ReSplashHelper.excludeAllScene = true
    }

    /** 冷启动开屏 */
    fun startColdLaunchSplash(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onClose: (() -> Unit)?
    ) {
        // 会员用户没有开屏广告
        if (SQAdManager.isMember) {
            // Members skip straight to onClose, so the caller moves on as if a splash ended;
            // onShow never fires.
            onClose?.invoke()
            return
        }

        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            // The local path comes before the SDK readiness check, so a local splash never waits
            // for the SDK.
            LocalSplashManager.startSplash(activity, adContainer, onShow, onClose)
            return
        }


        // 广告 SDK 尚未就绪时延迟重试
        if (!TTAdSdk.isSdkReady()) {
            LogUtil.e("xcy-gromore-configIncomplete")
            // Retries every 100 ms with no limit until the SDK is ready; each attempt re-checks
            // the member and local-ad flags, so a flag set meanwhile ends the wait.
            mHandler.postDelayed({ startColdLaunchSplash(activity, adContainer, onShow, onClose) }, 100)
            return
        }
        // Passes 2 as the last argument, while the hot-launch path uses the delegate's default.
        mSplashAdDelegate.showSplashAd(activity, adContainer, onShow, onClose, 2)
    }

    /** 热启动开屏 */
    fun startHotLaunchSplash(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onClose: (() -> Unit)?
    ) {
        // 会员用户没有开屏广告
        if (SQAdManager.isMember) {
            // Clears isReSplash, which startInterstitial polls, so a deferred interstitial is not
            // held back for members.
            ReSplashHelper.isReSplash = false
            onClose?.invoke()
            return
        }

        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            LocalSplashManager.startSplash(activity, adContainer, onShow, onClose)
            return
        }

        // No SDK readiness check here, unlike the cold-launch path.
        mSplashAdDelegate.showSplashAd(activity, adContainer, onShow, onClose)
    }

    /** 预加载激励视频广告 */
    fun prepareVideo(activity: FragmentActivity) {
        // 显示本地广告时无需预加载
        if (SQAdManager.isShowBlackAd) return
        activity.lifecycleScope.launch {
            mRewardVideoAdDelegate.request(activity, true)
        }
    }

    /** 展示激励视频广告 */
    fun startRewardVideo(
        activity: FragmentActivity,
        onShow: () -> Unit = {},
        inValid: () -> Unit = {},
        onReward: () -> Unit = {},
        isSilent: Boolean = false
    ) {
        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            // No member check precedes this, so members still reach the local or SDK reward video.
            loadLocalVideo(activity, onShow, inValid, onReward)
            return
        }

        mRewardVideoAdDelegate.showRewardAd(activity, onShow, inValid, onReward)
    }


    /** 预加载插屏广告 */
    fun prepareInsert(activity: FragmentActivity) {
        // 显示本地广告时无需预加载
        if (SQAdManager.isShowBlackAd) return
        activity.lifecycleScope.launch {
            mInterstitialAdDelegate.request(activity, true)
        }
    }

    /** 展示插屏广告 */
    fun startInterstitial(
        activity: FragmentActivity,
        onLoaded: () -> Unit = {},
        onShow: () -> Unit = {},
        onClose: () -> Unit = {}
    ) {
        if (SQAdManager.isMember) {
            onLoaded.invoke()
            onShow.invoke()
            onClose.invoke()
            return
        }

        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            LocalInsertAdManager.startInsertAd(activity, onLoaded, onShow, onClose)
            return
        }

        // While a hot splash is marked active, the interstitial is not shown.
        if (!ReSplashHelper.isReSplash) {
            mInterstitialAdDelegate.showInterstitialAd(activity, onLoaded, onShow, onClose)
        } else {
            // Polls every 1000 ms with no limit until isReSplash turns false; the member and
            // local-ad checks run again each time.
            mHandler.postDelayed({
                startInterstitial(activity, onLoaded, onShow, onClose)
            }, 1000)
        }
    }

    /** 预加载全屏广告 */
    fun prepareFull(activity: FragmentActivity) {
        // 显示本地广告时无需预加载
        if (SQAdManager.isShowBlackAd) return
        activity.lifecycleScope.launch {
            mFullAdDelegate.request(activity, true)
        }
    }

    /** 展示全屏广告 */
    fun startFull(
        activity: FragmentActivity,
        onLoaded: () -> Unit = {},
        onShow: () -> Unit = {},
        onClose: () -> Unit = {}
    ) {
        // Members get all three callbacks synchronously in order loaded, show, close, so caller
        // flows that wait on onClose still continue.
        if (SQAdManager.isMember) {
            onLoaded.invoke()
            onShow.invoke()
            onClose.invoke()
            return
        }

        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            // There is no local full-screen ad; the callbacks fire at once, as for members.
            onLoaded.invoke()
            onShow.invoke()
            onClose.invoke()
            return
        }

        mFullAdDelegate.showFullAd(activity, onLoaded, onShow, onClose)
    }

    /** 展示原生广告 */
    fun startFeed(
        activity: FragmentActivity,
        adContainer: ViewGroup?,
        onAdListener: FeedAdListener? = null,
        from: String = "",
        playPlay: Boolean = true,
        isChange: Boolean = false
    ) {
        // Members get no listener callback at all, so the container is left as it is.
        if (SQAdManager.isMember) {
            return
        }

        // 是否显示黑代码
        if (SQAdManager.isShowBlackAd) {
            LocalFeedManager.loadLocalFeed(activity, adContainer, onAdListener, playPlay)
            return
        }

        mFeedAdDelegate.renderFeedAd(activity, adContainer, onAdListener, playPlay)
    }

    /** 加载本地视频广告 */
    private fun loadLocalVideo(
        activity: FragmentActivity,
        onShow: () -> Unit = {},
        inValid: () -> Unit = {},
        onReward: () -> Unit = {}
    ) {
        // Maps the five local events onto three callbacks: onReward and inValid run only on the
        // close variants, so a reward is granted after the video closes. The listener is set
        // before playback starts so no event is missed.
        LocalRewardBridge.setRewardListener(object : LocalRewardListener {
            override fun onShow() {
                onShow.invoke()
            }

            override fun onReward() {

            }

            override fun onRewardAndClose() {
                onReward.invoke()
            }

            override fun inValid() {

            }

            override fun inValidAndClose() {
                inValid.invoke()
            }
        })
        // Playback results arrive only through the listener registered above.
        LocalRewardManager.playLocalVideo(activity)
    }

}
