/*
 * Keeps a shared pool of full-screen interstitial ads from the ByteDance ad SDK and shows them on
 * request. The public showInterstitialAd launches a coroutine that calls load. load takes an ad
 * from the pool, or fetches one through request when the pool is empty, then tops the pool up with
 * a background preload. request bridges the SDK's load callback into a suspend call and caps how
 * many loads can run at once. reportableBind wraps the caller's listener so that eCPM and revenue
 * are reported when the ad shows. The pool, the in-flight counter and the config values live in
 * the companion, so every instance shares them.
 */
package com.welveno.ad.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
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
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import unnamed.showToast

class DelegateInterstitialNew {


    /**
     * Removes the ad about to be served from the pool, so the same ad is never served twice.
     */
    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        ad: AdInsertEntity,
        listener: InterstitialFullAdListener?
    ) {
        //取出首项
        sQueue.remove(ad)
        //绑定广告相关监听
        listener?.let {
            // The result must be the SDK's interaction listener type, because that is what
            // reportableBind accepts.
            val proxyListener = AdaptUtil.adapt(listener)
            reportableBind(ad, proxyListener)
        }
        // Runs in the activity's lifecycleScope, so it is cancelled along with the activity.
        // Passing isPreload = true stops a failed preload from calling onInterstitialFullLoadFail,
        // but the same listener still receives onInterstitialFullAdLoad.
        if (sQueue.size < poolMax) activity.lifecycleScope.launch { request(activity, isPreload = true, listener) }
    }

    /**
     * Runs on Dispatchers.Default and returns null only when the pool is empty and the fresh
     * request fails or hits the limit.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener?=null
    ): AdInsertEntity? = withContext(Dispatchers.Default) {
        LogUtil.e("xcy-poolCount-insert:${sQueue.size}")
        // poll removes the head, so on a pool hit the remove inside tryPopAndPreloadNext finds
        // nothing left to remove.
        sQueue.poll().also {
            if (it == null) {//无广告，请求一次
                // On an empty pool, request adds the new entity and returns it via peek, and
                // tryPopAndPreloadNext then takes it out again. For example, the pool is empty,
                // request loads A, the queue becomes [A] and A is returned. A is removed, the size
                // 0 is below poolMax, and a preload starts.
                return@withContext request(activity, false, listener).also {p->
                    p?.let { ed ->
                        tryPopAndPreloadNext(activity, ed, listener)
                    }
                }
            } else {
                LogUtil.e("xcy-adRequest-insert")
                //取一条广告
                tryPopAndPreloadNext(activity, it, listener)
                // Fires only when the ad came straight from the pool, not when it was loaded on
                // demand.
                listener?.onAdPeekFromPool()
                return@withContext it
            }
        }
    }


    private fun reportableBind(
        entity: AdInsertEntity,
        listener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
    ) {
        entity.gmInterstitialFullAd.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener by listener {
            override fun onAdShow() {
                //上报item
                val currentInsertCpm = entity.gmInterstitialFullAd.mediationManager.showEcpm
                if (currentInsertCpm != null) {
                    LogUtil.e("xcy-currentInsertCpm:$currentInsertCpm")
                    // The eCPM string is parsed as a float and truncated, so "123.7" becomes 123.
                    // A missing or non-numeric value counts as 0.
                    val cpm = currentInsertCpm.ecpm?.toFloatOrNull()?.toInt() ?: 0
                    val totalCpm = MMKVUtil.get("totalCpm", 0) as Int
                    // adCpm is the stored running total plus this show's cpm. That sum is sent as
                    // totalCpm.
                    val adCpm = totalCpm + cpm
                    //上报总收益
                    AdReportUtil.reportAdData(
                        adNetworkPlatformId = currentInsertCpm.sdkName.toString(),
                        adPosition = "3", cpm = cpm.toInt(), totalCpm = adCpm.toInt()
                    )
                    AdReportUtil.reportLoadData(
                        entity.requestId,
                        2,
                        "0",
                        currentInsertCpm.sdkName.toString(),
                        "3",
                        cpm
                    )
                }
                // The caller's onAdShow runs after reporting. All other interaction callbacks go
                // straight to listener through the by delegation.
                listener.onAdShow()
            }
        })
    }

    suspend fun request(
        activity: FragmentActivity,
        isPreload: Boolean,
        listener: InterstitialFullAdListener? = null
    ): AdInsertEntity? {
        // sReqCnt counts loads that are in flight, so reqMax caps concurrent SDK requests rather
        // than total requests.
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            if (!isPreload) listener?.onInterstitialFullLoadFail(-1, "request exceed limit")
            return null
        }
        if (isPreload) {
            LogUtil.e("xcy-adRequest-insertPreload")
        } else {
            LogUtil.e("xcy-adRequest-insert")
        }
        // The head is returned without being removed, and load removes it afterwards. A preload
        // therefore loads nothing new while the pool still holds an ad.
        if (sQueue.size > 0) {
            listener?.onInterstitialFullAdLoad()
            return sQueue.peek()
        } else {

            // The counter rises before the SDK call, and its new value is passed to
            // onBeforeAdRequest.
            listener?.onBeforeAdRequest(sReqCnt.incrementAndGet())

            val requestId = UUID.randomUUID().toString()
            // Suspends until the SDK calls onError, which resumes with null, or
            // onFullScreenVideoAdLoad, which resumes with the ad.
            val ad: TTFullScreenVideoAd? = suspendCoroutine {
                val adNative = TTAdSdk.getAdManager().createAdNative(activity)
                adNative.loadFullScreenVideoAd(adSlot, object : TTAdNative.FullScreenVideoAdListener {
                    override fun onError(code: Int, msg: String?) {
                        if (!isPreload) {
                            listener?.onInterstitialFullLoadFail(code, msg.toString())
                        }
                        // The failed load is reported with status -1 and platform "-1", using the
                        // same requestId that a successful load would carry.
                        AdReportUtil.reportLoadData(requestId, -1, code.toString(), "-1", "3", 0)
                        it.resume(null)
                    }

                    // adx may be null, and then nothing is pooled. A successful load is reported
                    // with status 1 and the best bid's eCPM.
                    override fun onFullScreenVideoAdLoad(adx: TTFullScreenVideoAd?) {
                        LogUtil.i(TAG, "onInterstitialLoad")
                        listener?.onInterstitialFullAdLoad()
                        adx?.mediationManager?.let {
                            val bestEcpm = it.bestEcpm
                            if (bestEcpm != null) {
                                val cpm = bestEcpm.ecpm?.toFloatOrNull() ?: 0.0f
                                AdReportUtil.reportLoadData(
                                    requestId,
                                    1,
                                    "0",
                                    bestEcpm.sdkName ?: "",
                                    "3",
                                    cpm.toInt()
                                )
                            }
                        }
                        it.resume(adx)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onFullScreenVideoCached() {
                    }

                    override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                        listener?.onInterstitialFullCached()
                    }

                })

            }

            LogUtil.i(TAG, "request response null?${ad == null}")
            ad?.also {

                // The requestId is kept on the entity so that reportableBind's show report can be
                // matched with this load report.
                sQueue.offer(AdInsertEntity(requestId, it))

            }
            // The decrement runs after either outcome, which frees a slot under reqMax.
            sReqCnt.decrementAndGet()

            // This is the queue head, which may be an entity another coroutine pooled first. It is
            // null when this load failed and the pool is empty.
            return sQueue.peek()
        }
    }

    /**
     * Maps the lambdas onto listener callbacks. Load failure, show failure and close all end in
     * onClose, so the caller gets one signal that the ad flow is over.
     */
    fun showInterstitialAd(
        activity: FragmentActivity,
        onLoaded:() -> Unit={},
        onShow:() -> Unit={},
        onClose:() -> Unit={}
    ) {
        LogUtil.i(TAG, "showInterstitialAd")
        showInterstitialAd(activity,object :InterstitialFullAdListener{
            override fun onInterstitialFullAdLoad() {
                LogUtil.e(TAG, "showInterstitialAd -> onInterstitialFullAdLoad")
                onLoaded()
            }
            override fun onInterstitialFullShow() {
                LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullShow")
                onShow()
            }
            override fun onInterstitialFullLoadFail(code: Int, msg: String) {
                onClose()
            }
            override fun onInterstitialFullClosed() {
                LogUtil.i(TAG, "showInterstitialAd -> onInterstitialFullClosed")
                LogUtil.e("xcy-adEvent-insert-close")
                onClose()
            }
            override fun onInterstitialFullShowFail(adError: Any) {
                LogUtil.e(TAG, "showInterstitialAd -> onInterstitialShowFail: $adError")
                "广告加载失败，请重试~".showToast()
                onClose()
            }

        })
    }
    private fun showInterstitialAd(
        activity: FragmentActivity,
        listener: InterstitialFullAdListener = object : InterstitialFullAdListener {}
    ) {
        // Starts on Main. load switches to Default internally, so showFullScreenVideoAd is called
        // back on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad =  load(activity, listener)
            LogUtil.i(TAG, "showRewardAd ad==null?${ad == null}")
            ad?.let {
                LogUtil.i(TAG, "showRewardAd ad.isReady?${it.gmInterstitialFullAd.mediationManager.isReady}")
                if (it.gmInterstitialFullAd.mediationManager.isReady) {

                    it.gmInterstitialFullAd.showFullScreenVideoAd(activity)
                } else {
                    // An ad that is not ready is treated as closed, so the public overload's
                    // onClose still runs.
                    listener.onInterstitialFullClosed()
                }
            }
        }
    }

    companion object {
        private const val TAG = "SQAd.inter-new"

        /**
         * These fields are shared by every instance. poolMax, reqMax and adSlot are read once,
         * when the companion is initialised, so later changes to SQAdManager.adConfig are not
         * picked up.
         */
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<AdInsertEntity>()
        private val poolMax =SQAdManager.adConfig.interstitial.poolMax
        private val reqMax =SQAdManager.adConfig.interstitial.reqMax
        private val adUnitId = SQAdManager.adConfig.interstitial.id
        private val adSlot = AdUtil.getAdSlotInterstitial()


    }

}
