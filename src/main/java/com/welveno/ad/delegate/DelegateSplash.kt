/*
 * Loads splash ads through the ad SDK and shows them, either as a retrying chain on cold launch or
 * as a single attempt on hot launch. load switches to the IO dispatcher and calls request, which
 * suspends until the SDK's load-fail or render-success callback resumes it. load then rebinds the
 * ad so that showing it reports eCPM. The cold-launch showSplashAd calls itself again after a load
 * failure, a render failure, a close or a 3-second no-show timeout, until loadedSplashCount
 * reaches coldSplashAdMax. Every loaded ad is kept in mSplashAdList and destroyed when the
 * observed lifecycle reaches onDestroy.
 */
package com.welveno.ad.delegate

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.welveno.ad.SQAdManager
import com.welveno.ad.listener.SplashAdListener
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.AdUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import com.welveno.ad.util.ReSplashHelper
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor registers this object as a lifecycle observer, so with a null activity onDestroy
 * is never called and loaded ads are not destroyed here.
 */
class DelegateSplash(activity: FragmentActivity?) : DefaultLifecycleObserver {

    internal val mInterstitialFullDelegate by lazy { DelegateInterstitialNew() }

    internal val mRewardVideoDelegate by lazy { DelegateRewardVideo() }

    internal val mFullAdDelegate by lazy { DelegateFull() }

    /**
     * Both showSplashAd overloads append every ad they load, so onDestroy can release each one's
     * mediation manager.
     */
    private val mSplashAdList: MutableList<CSJSplashAd> =
        Collections.synchronizedList<CSJSplashAd>(ArrayList<CSJSplashAd>(1))

    internal val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Guards the one-time preload of interstitial, reward and full-screen ads. It is set either
     * when the cold chain runs out or when the count reaches preloadTime, whichever comes first.
     */
    private var hasPreload = false

    /**
     * Attempt counter for the cold chain, compared against coldSplashAdMax. It rises once per
     * loaded ad and once per counted load failure, and it falls back on the first two no-show
     * timeouts.
     */
    var loadedSplashCount = 0

    init {
        activity?.lifecycle?.addObserver(this)
    }

    private suspend fun request(
        activity: FragmentActivity,
        adPos: String,
        listener: SplashAdListener? = null
    ): CSJSplashAd? {
        // Returns without calling any listener, so callers must handle a null result themselves.
        // Nothing else will end their flow.
        if (SQAdManager.isShowBlackAd) {
            return null
        }
        LogUtil.i(TAG, "requesting")
        if(adPos == "1") {
            LogUtil.e("xcy-adRequest-splash")
        } else {
            LogUtil.e("xcy-adRequest-reSplash")
        }
        // The continuation is resumed only from onSplashLoadFail and onSplashRenderSuccess; a
        // render failure is handled as a load failure. The 3500 passed to loadSplashAd is the load
        // timeout in milliseconds.
        return suspendCoroutine {
            val ttan = TTAdSdk.getAdManager().createAdNative(activity)
            // requestId lives in the companion object, so every report made in a later callback
            // uses whatever id is current at that moment.
            requestId = UUID.randomUUID().toString()
            ttan.loadSplashAd(AdUtil.getAdSlotSplash(activity), object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                }

                override fun onSplashLoadFail(csjAdError: CSJAdError) {
                    LogUtil.e(TAG, "onSplashAdLoadFail: $csjAdError")
                    listener?.onSplashLoadFail(csjAdError)
                    AdReportUtil.reportLoadData(requestId, -1, csjAdError.code.toString(), "-1", adPos, 0)
                    it.resumeWith(Result.success(null))
                }

                override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd) {
                    LogUtil.i(TAG, "onSplashAdLoadSuccess")
                    listener?.onSplashLoadSuccess(csjSplashAd)
                    // The flag is checked again after rendering because it may have changed during
                    // the load. In that case the listener gets a failure with a null error, which
                    // the cold chain counts as an attempt.
                    if (!SQAdManager.isShowBlackAd) {
                        val show = csjSplashAd.mediationManager.bestEcpm
                        if (show != null) {
                            // The eCPM string is parsed as a float and truncated, so "12.7"
                            // reports 12, and a missing or unparseable value reports 0.
                            val ecpm = show.ecpm?.toFloatOrNull() ?: 0f
                            AdReportUtil.reportLoadData(requestId, 1, "0", show.sdkName ?: "", adPos, ecpm.toInt())
                        }
                        it.resumeWith(Result.success(csjSplashAd))
                    } else {
                        listener?.onSplashLoadFail(null)
                        it.resumeWith(Result.success(null))
                    }
                }

                override fun onSplashRenderFail(csjSplashAd: CSJSplashAd, csjAdError: CSJAdError) {
                    onSplashLoadFail(csjAdError)
                }
            }, 3500)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        LogUtil.d(TAG, "onDestroy: ${mSplashAdList.size}")
        val iterator = mSplashAdList.iterator()
        while (iterator.hasNext()) {
            val ad = iterator.next()
            ad.mediationManager.destroy()
        }
    }

    /**
     * 包装监听器，广告展示时上报 eCPM 数据
     */
    private fun reportableBind(
        ad: CSJSplashAd,
        pos: String,
        listener: SplashAdListener,
    ) {
        // Kotlin delegation forwards every other callback to listener unchanged. Only
        // onSplashAdShow is intercepted, to report the shown eCPM before forwarding.
        ad.setSplashAdListener(object : SplashAdListener by listener {
            override fun onSplashAdShow(splashAd: CSJSplashAd?) {
                val showEcpm = ad.mediationManager.showEcpm
                if (showEcpm != null) {
                    val ecpm = showEcpm.ecpm?.toFloatOrNull()?.toInt() ?: 0
                    // The report gets the stored total plus this show's value. For example, a
                    // stored 30 and an eCPM of 12 report 42. The Int cast relies on the stored
                    // value being an Int.
                    var totalCpm = MMKVUtil.get("totalCpm", 0) as Int
                    totalCpm += ecpm
                    AdReportUtil.reportAdData(showEcpm.sdkName, pos, ecpm, totalCpm)
                    AdReportUtil.reportLoadData(requestId, 2, "0", showEcpm.sdkName, pos, ecpm)
                }
                listener.onSplashAdShow(splashAd)
            }
        })
    }

    /**
     * The from value is only passed on to the recursive calls: 5 after a load failure, 4 after a
     * close or timeout, and unchanged after a render failure.
     */
    @SuppressLint("SuspiciousIndentation")
    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?,
        from: Int
    ) {

        // 广告关闭后置为 true，之后的回调不再重新展示广告
        var isSkip = false

        LogUtil.e("xcy-loadedSplashCount=$loadedSplashCount")
        LogUtil.d(TAG, "showSplashAd when cold launch")

        // Every path of the chain ends here: onSplashAdFinished is invoked only once the attempt
        // limit is reached.
        if (loadedSplashCount >= SQAdManager.adConfig.splash.coldSplashAdMax) {
            onSplashAdFinished?.invoke()
            if (!hasPreload) { // 预加载插屏、激励视频和全屏广告
                hasPreload = true
                activity.lifecycleScope.launch {
                    mInterstitialFullDelegate.request(activity, true)
                }
                if (SQAdManager.adConfig.reward.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mRewardVideoDelegate.request(activity, true)
                    }
                }
                if (SQAdManager.adConfig.full.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mFullAdDelegate.request(activity, true)
                    }
                }
            }
            LogUtil.w(TAG, "showSplashAd finished because tried $loadedSplashCount times")
            return
        }

        // This runs on the main thread, while load itself runs the SDK request on IO. These
        // launches are cancelled with the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad = load(activity, object : SplashAdListener {
                override fun onSplashAdShow(ad: CSJSplashAd?) {
                    waitingShow = false
                    LogUtil.e("xcy-adEvent-splash-onShow")
                    onShow()
                }

                override fun onSplashLoadFail(e: CSJAdError?) {
                    LogUtil.e("xcy-adEvent-splash-skipAdLoadFail:${e?.code}")
                    LogUtil.e(TAG, "showSplashAd load splash ad error: ${e?.msg}")
                    var delay = 500L
                    // For these error codes the first occurrence ever, kept in MMKV across
                    // launches, only sets the flag and retries after 500 ms. Later occurrences
                    // count as an attempt and retry at once. Any other error counts as an attempt
                    // and retries after 500 ms, so repeated errors reach coldSplashAdMax and end
                    // the splash flow.
                    if (e?.code == 20005 || e?.code == 40042 || e?.code == 840042 || e?.code == 40040) {
                        // 首次出现这些错误时只记录标记，之后再出现则计入次数并立即重试
                        if (MMKVUtil.get("firstSplashError", "") == "1") {
                            loadedSplashCount++
                            delay = 0
                        } else {
                            MMKVUtil.save("firstSplashError", "1")
                        }
                    } else {
                        loadedSplashCount++
                    }
                    LogUtil.e(TAG, "showSplashAd delay $delay try re-show after load failed")
                    // The retry is posted to the main-looper handler, so it starts a fresh chain
                    // step even though this callback came from the load.
                    mHandler.postDelayed({ showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 5) }, delay)
                }

                override fun onSplashRenderFail(ad: CSJSplashAd?, e: CSJAdError?) {
                    waitingShow = false
                    LogUtil.e(TAG, "showSplashAd show splash ad error: $e")
                    LogUtil.e("xcy-adEvent-splash-skipAdShowFail")
                    // Once a close has been handled, a later render failure must not start a
                    // second chain.
                    if (isSkip) return
                    // The container is cleared only while attempts remain. At the limit, the
                    // recursive call returns through the exhaustion branch and leaves the views
                    // alone.
                    if (loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                        adContainer.removeAllViews()
                    }
                    showSplashAd(activity, adContainer, onShow, onSplashAdFinished, from)
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                }

                override fun onSplashAdClose(ad: CSJSplashAd?, type: Int) {
                    LogUtil.d(TAG, "showSplashAd dismiss")
                    LogUtil.e("xcy-adEvent-splash-skipAdDismiss")
                    if (!isSkip) {
                        if (loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                            adContainer.removeAllViews()
                        }
                        // Closing an ad starts the next one, so on cold launch the user keeps
                        // seeing splash ads until the attempt limit ends the flow.
                        showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 4)
                    }
                    // Set after the check, so only the first close of this call continues the
                    // chain.
                    isSkip = true
                }

                override fun onSplashAdClick(ad: CSJSplashAd?) {
                }

                override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                }

            })

            LogUtil.i(TAG, "showSplashAd ad is null?${ad == null}")
            if (ad != null) {
                ad.let {
                    mSplashAdList.add(it)
                }
                loadedSplashCount++

                adContainer.removeAllViews()
                ad.showSplashView(adContainer)
                // This arms the 3-second watchdog. onSplashAdShow or onSplashRenderFail clears the
                // flag, and otherwise the timer retries.
                waitingShow = true
                mHandler.postDelayed({
                    if (waitingShow) {
                        // The counter is shared and never reset here, so the first two timeouts
                        // ever undo this attempt's increment, and from the third on they count.
                        // For example, timeouts 1 and 2 decrement the count, while timeout 3
                        // leaves it unchanged.
                        waitingShowRetryTimes++
                        if (waitingShowRetryTimes < 3) loadedSplashCount--
                        waitingShow = false
                        LogUtil.e("xcy-success-notShow:$waitingShowRetryTimes")
                        showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 4)
                    }
                }, 3000)
                // 达到 preloadTime 时预加载插屏、激励视频和全屏广告
                if (loadedSplashCount == SQAdManager.adConfig.preloadTime && !hasPreload) {
                    hasPreload = true
                    activity.lifecycleScope.launch {
                        mInterstitialFullDelegate.request(activity, true)
                    }
                    if (SQAdManager.adConfig.reward.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mRewardVideoDelegate.request(activity, true)
                        }
                    }
                    if (SQAdManager.adConfig.full.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mFullAdDelegate.request(activity, true)
                        }
                    }
                }
            } else {
                // Any other null ad is handled by onSplashLoadFail, whose posted retry ends the
                // flow at coldSplashAdMax, so nothing is done here.
                if (SQAdManager.isShowBlackAd) {
                    // Only the blacklisted case reaches here without a callback, so the flow has
                    // to be finished directly.
                    onSplashAdFinished?.invoke()
                }
            }
        }
    }

    /**
     * 热启动时展示开屏广告
     */
    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?
    ) {
        LogUtil.d(TAG, "showSplashAd2 when hot launch")

        // Set by show, load failure or render failure. If none of these arrives within 6 seconds,
        // the fallback below takes over.
        var isShowSucceed = false

        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Passing "-1" as the position makes request log the reSplash tag and report "-1" as
            // the position.
            val ad = load(activity, object : SplashAdListener {
                override fun onSplashAdShow(ad: CSJSplashAd?) {
                    waitingShow = false
                    LogUtil.e("xcy-adEvent-reSplash-onShow")
                    onShow()
                    isShowSucceed = true
                }

                override fun onSplashLoadFail(e: CSJAdError?) {
                    LogUtil.e(TAG, "showSplashAd2 load failed $e")
                    LogUtil.e("xcy-adEvent-reSplash-skipAdLoadFail")
                    ReSplashHelper.isReSplash = false
                    // No finish call is needed here: after a load failure request returns null,
                    // and the else branch below invokes onSplashAdFinished.
                    isShowSucceed = true
                }

                override fun onSplashRenderFail(ad: CSJSplashAd?, e: CSJAdError?) {
                    waitingShow = false
                    LogUtil.e(TAG, "showSplashAd2 show failed $e")
                    LogUtil.e("xcy-adEvent-reSplash-skipAdShowFail")
                    ReSplashHelper.isReSplash = false
                    isShowSucceed = true
                    onSplashAdFinished?.invoke()
                }

                override fun onSplashAdClose(ad: CSJSplashAd?, type: Int) {
                    LogUtil.d(TAG, "showSplashAd2 skip")
                    LogUtil.e("xcy-adEvent-reSplash-skip")
                    ReSplashHelper.isReSplash = false
                    onSplashAdFinished?.invoke()
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
                }

                override fun onSplashAdClick(ad: CSJSplashAd?) {
                }

                override fun onSplashLoadSuccess(ad: CSJSplashAd?) {
                }

            }, "-1")
            LogUtil.i(TAG, "showSplashAd2 ad is null?${ad == null}")
            if (ad != null) {
                ad.let {
                    mSplashAdList.add(it)
                }
                // The ad is shown 300 ms later on the main-looper handler, not immediately.
                mHandler.postDelayed( {
                    adContainer.removeAllViews()
                    ad.showSplashView(adContainer)
                }, 300)

                mHandler.postDelayed( {
                    if (!isShowSucceed) {
                        // The fallback calls the cold-launch overload, which is bounded by
                        // loadedSplashCount and coldSplashAdMax.
                        showSplashAd(activity, adContainer, onShow, onSplashAdFinished, 4)
                    }
                }, 6000)
            } else {
                // A null result here covers both a load failure and the blacklisted case.
                onSplashAdFinished?.invoke()
            }
        }
    }

    /**
     * The listener receives the load callbacks through request. Afterwards, reportableBind wraps
     * it as the ad's own listener for the show-time callbacks.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: SplashAdListener? = null,
        adPos: String = "1"
    ): CSJSplashAd? = withContext(Dispatchers.IO) {
        val ad = request(
            activity,
            adPos,
            listener
        ) ?: return@withContext null
        listener?.let { reportableBind(ad, adPos, it) }
        ad
    }

    companion object {
        private const val TAG = "SQAd.splash"
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<CSJSplashAd>()
        /**
         * Shared by every instance. It is raised after showSplashView and lowered by show or
         * render-failure callbacks, which the cold-launch watchdog reads.
         */
        var waitingShow = false
        /**
         * Counts no-show timeouts across all cold-launch calls, and nothing in this class resets
         * it.
         */
        private var waitingShowRetryTimes = 0
        /**
         * Written at each request and read by every load and show report, so overlapping requests
         * share the latest id.
         */
        var requestId = ""
    }
}
