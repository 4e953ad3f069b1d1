/*
 * Loads and shows TTAdSdk full-screen video ads, keeping loaded ads in a pool shared by every
 * DelegateFull instance. The public showFullAd turns lambdas into an InterstitialFullAdListener
 * and launches the private showFullAd, which calls load. load takes a pooled ad or falls back to
 * request, which suspends on the SDK callback and offers any loaded ad to the pool.
 * tryPopAndPreloadNext then removes the chosen ad from the pool, binds eCPM reporting to its show
 * event, and starts a background preload when the pool is below poolMax.
 */
package com.welveno.ad.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.welveno.ad.SQAdManager
import com.welveno.ad.listener.InterstitialFullAdListener
import com.welveno.ad.net.AdInsertEntity
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.AdUtil
import com.welveno.ad.util.AdaptUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.showToast
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DelegateFull {
    companion object {
        private const val TAG = "SQAd.full"
        /**
         * Counts requests that are in flight. request increments it before calling the SDK and
         * decrements it after the callback, so with reqMax 2 and two requests pending, a third
         * request returns null at once.
         */
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<AdInsertEntity>()
        /**
         * These limits and the slot are read once, when the companion is first initialised, so
         * SQAdManager.adConfig must be set before DelegateFull is first used; later config changes
         * are not seen.
         */
        private val poolMax: Int = SQAdManager.adConfig.full.poolMax
        private val reqMax: Int = SQAdManager.adConfig.full.reqMax
        private val adUnitId: String = SQAdManager.adConfig.full.id
        private val adSlot: AdSlot = AdUtil.getAdSlotInterstitialFull()
    }

    /**
     * Replaces the ad's interaction listener with one that delegates every callback to listener
     * and overrides only onAdShow, to report the shown eCPM first.
     */
    private fun reportableBind(entity: AdInsertEntity, listener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener) {
        val ad = entity.gmInterstitialFullAd
        ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener by listener{
            override fun onAdShow() {
                val showEcpm = ad.mediationManager.showEcpm
                if (showEcpm != null) {
                    LogUtil.e("xcy-currentFullCpm:${showEcpm}")
                    //记录总的数据
                    val ecpm = showEcpm.ecpm?.toFloatOrNull() ?: 0f
                    val currentCpm = ecpm.toInt()
                    // Adds the current value to the stored total, read with a default of 0: a
                    // stored 120 plus 35 reports 155.
                    var totalCpm = MMKVUtil.get("totalCpm", 0) as Int
                    totalCpm += currentCpm
                    AdReportUtil.reportAdData(showEcpm.sdkName.toString(), "5", currentCpm, totalCpm)
                    AdReportUtil.reportLoadData(entity.requestId, 2, "0", showEcpm.sdkName.toString(), "5", currentCpm)
                }
                // Called whether or not showEcpm was present, so the caller's show callback always
                // fires.
                listener.onAdShow()
            }
        })
    }

    /**
     * Checks run in order: the reqMax limit, then a non-empty pool, and only then a new SDK load.
     * A preload that goes over the limit reports onRequestExceedLimit but no load failure.
     */
    suspend fun request(activity: FragmentActivity, isPreload: Boolean, listener: InterstitialFullAdListener? = null): AdInsertEntity? {
        when {
            (sReqCnt.get() >= reqMax) -> {
                listener?.onRequestExceedLimit(reqMax)
                if (!isPreload) listener?.onInterstitialFullLoadFail(-1, "request exceed limit")
                return null
            }
        }

        if (isPreload) {
            LogUtil.e("xcy-adRequest-fullPreload")
        }else{
            LogUtil.e( "xcy-adRequest-full")
        }
        when {
            (sQueue.size > 0) -> {
                listener?.onInterstitialFullAdLoad()
                return sQueue.peek()
            }
        }

        listener?.onBeforeAdRequest(sReqCnt.incrementAndGet())
        val requestId = UUID.randomUUID().toString()
        // Bridges the SDK callback into this coroutine. Only onError and onFullScreenVideoAdLoad
        // resume it, each with the ad or null; the cached callbacks never resume it.
        val fullScreenVideoAd: TTFullScreenVideoAd? = suspendCoroutine { cont ->
            TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
                adSlot,
                object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, message: String?) {
                        // Preload failures are only reported, never shown to the listener as a
                        // load failure.
                        if (!isPreload) {
                            listener?.onInterstitialFullLoadFail(code, message.toString())
                        }
                        AdReportUtil.reportLoadData(requestId, -1, code.toString(), "-1", "5", 0)
                        cont.resume(null)
                    }

                    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                        LogUtil.i(TAG,"onInterstitialLoad")
                        listener?.onInterstitialFullAdLoad()
                        LogUtil.e( "xcy-prepareFullCpm:${ad?.mediationManager?.bestEcpm}")
                        ad?.mediationManager?.bestEcpm?.let { bestEcpm ->
                            val ecpm = bestEcpm.ecpm?.toFloatOrNull()?:0f
                            AdReportUtil.reportLoadData(requestId, 1, "0", bestEcpm.sdkName?:"", "5", ecpm.toInt())
                        }
                        cont.resume(ad)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onFullScreenVideoCached() {

                    }

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        listener?.onInterstitialFullCached()
                    }

                })
        }

        LogUtil.i("SQAd.full", "request response null?${fullScreenVideoAd == null}")
        fullScreenVideoAd?.let {
            // Keeps the same requestId so the show report in reportableBind matches this load
            // report.
            val ad = AdInsertEntity(requestId, it )
            sQueue.offer(ad)
        }
        // Reached on both success and error, which keeps the in-flight count balanced.
        sReqCnt.decrementAndGet()
        // Returns the pool head, which is not always the ad just offered if older ads are still
        // waiting.
        return sQueue.peek()
    }


    /**
     * Both load failure and show failure end in onClose, so the caller's flow continues after any
     * outcome; only a show failure also shows a toast.
     */
    fun showFullAd(activity: FragmentActivity, onLoaded:()->Unit = {}, onShow:()->Unit = {}, onClose:()->Unit = {}) {
        LogUtil.i("SQAd.full","showInterstitialAd")
        showFullAd(activity, object : InterstitialFullAdListener {
            override fun onInterstitialFullAdLoad() {
                LogUtil.e("SQAd.full","showInterstitialAd -> onInterstitialFullAdLoad")
                onLoaded()
            }

            override fun onInterstitialFullClosed() {
                LogUtil.i("SQAd.full","showInterstitialAd -> onInterstitialFullClosed")
                LogUtil.e( "xcy-adEvent-full-close")
                onClose()
            }

            override fun onInterstitialFullLoadFail(code: Int, msg: String) {
                onClose()
            }

            override fun onInterstitialFullShow() {
                LogUtil.i("SQAd.full","showInterstitialAd -> onInterstitialFullShow")
                onShow()
            }

            override fun onInterstitialFullShowFail(adError: Any) {
                LogUtil.e("SQAd.full","showInterstitialAd -> onInterstitialShowFail: $adError")
                "广告加载失败，请重试~".showToast()
                onClose()
            }
        })
    }

    private fun showFullAd(activity: FragmentActivity, listener: InterstitialFullAdListener = object : InterstitialFullAdListener {}) {
        activity.lifecycleScope.launch (Dispatchers.Main){
            val ad = load(activity, listener)
            LogUtil.i("SQAd.full","showRewardAd ad==null?${ad == null}")
            // A null ad gets no callback here. Failure, or a request over reqMax, was already
            // reported through onInterstitialFullLoadFail during load.
            if (ad != null) {
                LogUtil.i("SQAd.full","showRewardAd ad.isReady?${ad.gmInterstitialFullAd.mediationManager.isReady}")
                // An ad that is not ready is treated as closed, so the caller still gets onClose.
                if (ad.gmInterstitialFullAd.mediationManager.isReady) {
                    ad.gmInterstitialFullAd.showFullScreenVideoAd(activity)
                }else {
                    listener.onInterstitialFullClosed()
                }
            }
        }
    }

    /**
     * A pooled ad is taken off the pool at once; the preload that tryPopAndPreloadNext may start
     * runs on its own.
     */
    suspend fun load(activity: FragmentActivity, listener: InterstitialFullAdListener? = null): AdInsertEntity? = withContext(Dispatchers.IO) {
        // The pool is tried before the network; poll removes the ad at once.
        LogUtil.e("xcy-poolCount-full:${sQueue.size}")
        var ad = sQueue.poll()
        if (ad == null) {
            ad = request(activity, false, listener)
            // An ad from request is still in the pool, because request only peeks, so
            // tryPopAndPreloadNext must remove it.
            ad?.let { tryPopAndPreloadNext(activity, it, listener) }
        } else{
            LogUtil.e("xcy-adRequest-full")
            tryPopAndPreloadNext(activity, ad, listener)
            listener?.onAdPeekFromPool()
        }
        ad
    }

    private suspend fun tryPopAndPreloadNext(activity: FragmentActivity, ad: AdInsertEntity, listener: InterstitialFullAdListener?) {
        // Removes the ad about to be shown, so it is never handed out twice.
        sQueue.remove(ad)
        listener?.let {
            // Show reporting is bound only when a listener is given.
            reportableBind(ad, AdaptUtil.adapt(listener))
        }
        // The preload runs in the activity's lifecycleScope, so it is cancelled with the activity,
        // and it still counts against reqMax.
        if (sQueue.size < poolMax) {
            activity.lifecycleScope.launch { request(activity, isPreload = true, listener) }
        }
    }
}
