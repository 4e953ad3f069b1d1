/*
 * Keeps a shared pool of loaded reward video ads and shows them on demand. A show goes through
 * showRewardAd, which calls load on the IO dispatcher. load takes an ad from the pool or, if the
 * pool is empty, calls request to load one through the ad SDK; tryPopAndPreloadNext then binds the
 * caller's listener to that ad and may start one background preload. The pool and the in-flight
 * request counter live in the companion object, so every instance shares them, and request refuses
 * to start once that counter reaches reqMax.
 */
package com.welveno.ad.delegate

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.welveno.ad.SQAdManager
import com.welveno.ad.listener.RewardedAdListener
import com.welveno.ad.net.AdVideoEntity
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.AdUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import unnamed.showToast

class DelegateRewardVideo {
    /**
     * Main-looper handler, used here only to delay the show call in the private showRewardAd.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 可预请求视频的最大池容量
     */
    val poolMax: Int
        get() {
            // Read from the config on every access, so a changed config applies to the next check
            // without recreating this object.
            return SQAdManager.adConfig.reward.poolMax
        }
    /**
     * Upper bound on requests counted in sReqCnt at once; at that count request calls
     * onRequestExceedLimit and returns null.
     */
    val reqMax: Int
        get() {
            return SQAdManager.adConfig.reward.reqMax
        }

    /**
     * Replaces the ad's interaction listener with one that forwards every callback to listener,
     * except onAdShow, which first reports the shown eCPM under this entity's requestId so the
     * show report can be matched with the load report from request.
     */
    private fun AdVideoEntity.reportableBind(listener: RewardedAdListener) {
        val ad = gmRewardAd
        ad.setRewardAdInteractionListener(object : RewardedAdListener by listener {
            override fun onAdShow() {
                val currentVideoCpm = ad.mediationManager.showEcpm

                if (currentVideoCpm != null) {
                    LogUtil.e("xcy-currentVideoCpm:" + currentVideoCpm)
                    // ecpm is parsed as a float and truncated, so "123.7" gives 123; a null or
                    // non-numeric value gives 0.
                    val newCpm = currentVideoCpm.ecpm?.toFloatOrNull()?.toInt() ?: 0
                    // The stored running total plus this show's eCPM is sent with the report, e.g.
                    // a stored 500 and a show at 123 report 623; the sum is only passed to the
                    // report.
                    val oldTotalCpm = MMKVUtil.get("totalCpm", 0) as Int
                    val newTotalCpm = oldTotalCpm + newCpm
                    AdReportUtil.reportAdData(
                        currentVideoCpm.sdkName.toString(),
                        "2",
                        newCpm,
                        newTotalCpm
                    )
                    AdReportUtil.reportLoadData(
                        requestId,
                        2,
                        "0",
                        currentVideoCpm.sdkName.toString(),
                        "2",
                        newCpm
                    )
                }

                // The caller's onAdShow runs after the reports, whether or not showEcpm was
                // available.
                listener.onAdShow()
            }
        })
    }

    /**
     * Called with the entity load is about to return; afterwards that entity is no longer in the
     * pool and carries the caller's listener.
     */
    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        entity: AdVideoEntity,
        listener: RewardedAdListener?
    ) {
        // This removes the entry about to be handed out, if it is still in the pool. The listener
        // is then bound to that same entity.
        sQueue.remove(entity)
        listener?.apply {
            entity.reportableBind(this)
        }

        // The pool is refilled by one preload only when it is below poolMax, and that preload goes
        // through the same reqMax gate. It runs on its own, without the caller's listener, so its
        // toasts and errors don't reach the ad being shown.
        if (sQueue.size < poolMax) {
            // lifecycleScope ties the preload to the activity, so it is cancelled if the activity
            // is destroyed before it finishes.
            activity.lifecycleScope.launch { request(activity, isPreload = true) }
        }
    }

    /**
     * 请求视频
     */
    suspend fun request(
        activity: FragmentActivity,
        isPreload: Boolean,
        listener: RewardedAdListener? = null
    ): AdVideoEntity? {
        // Checked before the pool, so once reqMax requests are in flight null is returned even if
        // the pool holds an ad.
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            return null
        }

        if (isPreload) {
            LogUtil.e("xcy-adRequest-videoPreload")
        } else {
            LogUtil.e("xcy-adRequest-video")
        }

        // A pooled ad is returned without removing it; tryPopAndPreloadNext is what takes it out.
        // For a preload this also means nothing new is loaded while the pool holds anything.
        if (sQueue.size > 0) {
            return sQueue.peek()
        }

        // counted for every request so that the decrement below stays balanced
        val reqCount = sReqCnt.incrementAndGet()
        listener?.onBeforeAdRequest(reqCount)
        // One id per request ties the load report here to the show report made from
        // reportableBind.
        val requestId = UUID.randomUUID().toString()

        // Suspends until the SDK calls onError or onRewardVideoAdLoad, which resume with null or
        // the loaded ad.
        val ad: TTRewardVideoAd? = suspendCoroutine { cont ->
            val adNative = TTAdSdk.getAdManager().createAdNative(activity)
            adNative.loadRewardVideoAd(
                AdUtil.getAdSlotRewardVideo(),
                object : TTAdNative.RewardVideoAdListener {
                    override fun onError(code: Int, msg: String) {
                        listener?.onError(code, msg)
                        // A failed load is reported with status -1, the SDK error code and eCPM 0.
                        AdReportUtil.reportLoadData(
                            requestId,
                            -1,
                            code.toString(),
                            "-1",
                            "2",
                            0
                        )
                        cont.resume(null)
                    }

                    override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
                        LogUtil.i(TAG, "onRewardVideoAdLoad")
                        listener?.onRewardVideoAdLoad()
                        // A load is reported with status 1 and bestEcpm; if bestEcpm is null
                        // nothing is reported, but the ad is still resumed.
                        val bestEcpm = ttRewardVideoAd.mediationManager.bestEcpm
                        bestEcpm?.let {
                            val newCpm = it.ecpm?.toFloatOrNull()?.toInt() ?: 0
                            val sourceId = it.sdkName ?: ""
                            AdReportUtil.reportLoadData(
                                requestId,
                                1,
                                "0",
                                sourceId,
                                "2",
                                newCpm
                            )
                        }

                        cont.resume(ttRewardVideoAd)
                    }

                    override fun onRewardVideoCached() {}

                    override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                        LogUtil.d(TAG, "onRewardVideoCached")
                    }
                })
        }

        LogUtil.i(TAG, "request response null?${ad == null}")
        ad?.let {
            // The loaded ad is pooled rather than handed out directly; the caller gets it through
            // the peek below, and tryPopAndPreloadNext removes it.
            sQueue.offer(AdVideoEntity(requestId, it))
        }

        // Reached on both success and failure, because either callback resumes the suspension.
        sReqCnt.decrementAndGet()
        return sQueue.peek()
    }

    /**
     * 展示激励广告视频接口
     */
    fun showRewardAd(
        activity: FragmentActivity,
        onShow: () -> Unit = {},
        inValid: () -> Unit = {},
        onReward: () -> Unit = {}
    ) {
        // Adapts the three callbacks: onShow follows the ad's show, onReward runs on close only if
        // the last onRewardArrived reported a valid reward, and inValid runs on close without one,
        // on a video error and on onManuVerify.
        LogUtil.i(TAG, "showRewardAd")

        // Captured by the listener below; stays false if onRewardArrived never fires, so closing
        // before the reward leads to inValid.
        var isVerify = false
        showRewardAd(activity, object : RewardedAdListener {
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
            }

            override fun onRewardVideoCached() {
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
            }

            override fun onSkippedVideo() {
            }

            override fun onRewardArrived(
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                LogUtil.e("xcy-adEvent-video-reward")
                isVerify = isRewardValid
            }

            override fun onAdClose() {
                LogUtil.e("xcy-adEvent-video-close")
                LogUtil.i(TAG, "showRewardAd -> onRewardedAdClosed isVerify=$isVerify")
                if (isVerify) {
                    activity.runOnUiThread { onReward() }
                } else {
                    activity.runOnUiThread { inValid() }
                }
            }

            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String?,
                errorCode: Int,
                errorMsg: String?
            ) {
            }

            override fun onVideoError() {
                LogUtil.e("xcy-adEvent-video-invalid")
                LogUtil.e(TAG, "showRewardAd -> onRewardedAdShowFail")
                "广告加载失败，请重试~".showToast()
                activity.runOnUiThread { inValid() }
            }

            override fun onAdVideoBarClick() {
            }

            override fun onAdShow() {
                LogUtil.e("xcy-adEvent-video-onShow")
                onShow()
            }

            // The private showRewardAd calls onManuVerify for load errors and for an ad that is
            // not ready, so those failures also end in inValid.
            override fun onManuVerify() {
                LogUtil.e("xcy-adEvent-video-manuReward")
                LogUtil.i(TAG, "showRewardAd -> onManuVerify")
                activity.runOnUiThread { inValid() }
            }
        })
    }

    private fun showRewardAd(
        activity: FragmentActivity, listener: RewardedAdListener
    ) {
        // Records when a show started, in uptime milliseconds.
        DelegateRewardVideo.lastVideoRequestTime = SystemClock.uptimeMillis()
        LogUtil.i(TAG, "showRewardAd loading")

        // Launched in the activity's lifecycleScope, so load and show are dropped if the activity
        // is destroyed first; load switches to IO, so onBeforeAdRequest and onRequestExceedLimit
        // below are called from that context.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val ad = load(activity, object : RewardedAdListener by listener {
                override fun onBeforeAdRequest(count: Int) {
                    LogUtil.d(TAG, "showRewardAd => onBeforeAdRequest")
                    "加载中，请稍后~".showToast()
                    listener.onBeforeAdRequest(count)
                }

                // A load error is turned into onManuVerify rather than forwarded as onError.
                override fun onError(code: Int, msg: String?) {
                    "广告加载失败，请重试~".showToast()
                    listener.onManuVerify()
                }

                override fun onRequestExceedLimit(limit: Int) {
                    LogUtil.i(TAG, "showRewardAd => onRequestExceedLimit")
                    "加载中，无需重复点击~".showToast()
                    listener.onRequestExceedLimit(limit)
                }
            })

            LogUtil.i(TAG, "showRewardAd ad==null? ${ad == null}")
            // When load returns null only a toast is shown; no listener callback is made here.
            if (ad != null) {
                // The show waits 200 ms and then rechecks isReady; an ad that is not ready gets a
                // toast and onManuVerify instead.
                mHandler.postDelayed({
                    activity.runOnUiThread {
                        LogUtil.i(
                            TAG,
                            "showRewardAd showing? ${ad.gmRewardAd.mediationManager.isReady()}"
                        )

                        if (ad.gmRewardAd.mediationManager.isReady()) {
                            ad.gmRewardAd.showRewardVideoAd(activity)
                        } else {
                            "广告加载失败，请重试~".showToast()
                            listener.onManuVerify()
                        }
                    }
                }, 200)
            } else {
                "广告加载失败，请重试~".showToast()
            }
        }
    }

    /**
     * Runs on Dispatchers.IO. Only the pool path calls onAdPeekFromPool; on the request path the
     * entity stays in the pool until tryPopAndPreloadNext removes it.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: RewardedAdListener? = null
    ) = withContext(Dispatchers.IO) {
        LogUtil.e("xcy-poolCount-video:" + sQueue.size)
        // poll already removes the head, so the remove in tryPopAndPreloadNext finds nothing on
        // this path.
        return@withContext sQueue.poll()?.let {
            LogUtil.e("xcy-adRequest-video")
            tryPopAndPreloadNext(activity, it, listener)
            listener?.onAdPeekFromPool()
            it
        } ?: run {
            // Only reached with an empty pool; a null result, from the limit or a failed load,
            // skips tryPopAndPreloadNext, so no preload starts.
            request(activity, isPreload = false, listener = listener)
                ?.also {
                    tryPopAndPreloadNext(activity, it, listener)
                }
        }
    }

    companion object {
        private const val TAG = "SQAd.reward"

        /**
         * Starts at SQAdManager.appAttachTime and is overwritten at each show call.
         */
        private var lastVideoRequestTime: Long = SQAdManager.appAttachTime

        /**
         * Count of requests currently loading, raised before the SDK call and lowered after it
         * resumes.
         */
        private val sReqCnt = AtomicInteger(0)
        /**
         * Held in the companion object, so all instances share one pool and one counter.
         */
        private val sQueue = ConcurrentLinkedQueue<AdVideoEntity>()
    }
}
