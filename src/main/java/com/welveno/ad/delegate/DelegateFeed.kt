/*
 * Loads one feed ad through the TTAdSdk native loader, renders it as a mediation express ad and
 * places its view into a caller's container, reporting load and show data along the way.
 * renderFeedAd starts on the main thread, registers a fresh request id as not yet shown, then
 * awaits load, which switches to IO and suspends in request until the SDK callback resumes with
 * the first ad or null. A loaded ad is kept for destruction, given dislike and render listeners,
 * and rendered; render success swaps its view into the container, and the first show for a request
 * id reports eCPM data. When built with an activity, the instance observes that activity's
 * lifecycle, and onDestroy destroys its ads and clears the shared show-report map.
 */
package com.welveno.ad.delegate

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener
import com.welveno.ad.SQAdManager
import com.welveno.ad.listener.FeedAdListener
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.AdUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import com.welveno.ad.util.UIUtils
import com.didichuxing.doraemonkit.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Passing an activity registers this object as its lifecycle observer, so onDestroy runs when that
 * activity is destroyed; with no activity nothing is registered and stored ads are never destroyed
 * here.
 */
class DelegateFeed(activity: FragmentActivity? = null) : DefaultLifecycleObserver {
    companion object {
        private const val TAG = "SQAd.feed"
        private val sReqCnt = AtomicInteger(0)
        /**
         * Shared by every instance; tryPopAndPreloadNext polls its head and compares its size with
         * the configured feed poolMax.
         */
        private val sQueue = ConcurrentLinkedQueue<TTFeedAd>()
        /**
         * Maps each request id to whether its show has been reported; it is static, so any
         * instance's onDestroy clears entries for all instances.
         */
        private var map = HashMap<String, Boolean>()
    }

    init {
        activity?.lifecycle?.addObserver(this)
    }

    private val mFeedAdShowTimeMap = ConcurrentHashMap<String, Long>()
    /**
     * Ads handed to render by this instance, kept so onDestroy can destroy them.
     */
    private val mTTNativeAdList: MutableList<TTFeedAd> = ArrayList()
    /**
     * Bridges the callback-based SDK load into a suspend call: exactly one of onError or
     * onFeedAdLoad resumes the continuation, with the first returned ad or null.
     */
    private suspend fun request(
        activity: FragmentActivity, adContainer: ViewGroup?,
        requestId: String, listener: FeedAdListener? = null
    ): TTFeedAd? {
        LogUtil.e("xcy-adRequest-feed")
        return suspendCoroutine<TTFeedAd?> { cont ->
            val ttan = TTAdSdk.getAdManager().createAdNative(activity)
            val loadFeedAdFunc = {
                var width = if (adContainer == null || adContainer.width == 0) {
                    ScreenUtils.getScreenWidth()
                } else {
                    adContainer.width - adContainer.paddingLeft - adContainer.paddingRight
                }
                //实例化模板广告
                val slot = AdUtil.getAdSlotFeed(activity, width)
                ttan.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
                    override fun onError(i: Int, msg: String) {
                        listener?.onAdLoadedFail()
                        //上报广告数据-请求
                        AdReportUtil.reportLoadData(requestId,-1,i.toString(),"-1","4",0)
                        cont.resume(null)
                    }

                    override fun onFeedAdLoad(ads: List<TTFeedAd>) {
                        // An empty result counts as a failure but, unlike onError, sends no load
                        // report.
                        if (ads.isEmpty()) {
                            listener?.onAdLoadedFail()
                            cont.resume(null)
                            return
                        }
                        //返回的广告可以有多个，默认取第一个进行展示
                        val ad = ads[0]
                        ad.adView.setBackgroundColor(Color.WHITE)
                        // Stretches the ad view to the parent's width with wrapped height so it
                        // fits a vertical container.
                        ad.adView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        listener?.onSingleLoaded(ad)
                        // Success is reported only when mediation exposes a best eCPM; a missing
                        // or unparsable value reports 0, and "12.7" reports 12.
                        val bestEcpm = ad.mediationManager.bestEcpm
                        if(bestEcpm!=null){
//                            上报广告数据-请求
                            val ecpm = bestEcpm.ecpm?.toFloatOrNull() ?: 0F
                            val ecpmTemp = ecpm.toInt()
                            AdReportUtil.reportLoadData(requestId,1,"0",bestEcpm.sdkName ?:"","4",ecpmTemp)
                        }
                        cont.resume(ad)
                    }
                })
            }
            // The SDK load runs on the UI thread; posting to an attached container queues it
            // behind already pending work such as layout, so the width read above is more likely
            // to be measured.
            if (adContainer == null || adContainer.parent == null) {
                activity.runOnUiThread(loadFeedAdFunc)
            } else {
                adContainer.post(loadFeedAdFunc)
            }
        }.apply {
            LogUtil.i(TAG, "request response null?${this == null}")
        }
    }

    /**
     * Only a non-preload load consumes the pool head; if preloadNext is set and the pool is below
     * poolMax, another request is started on IO under the activity's lifecycle.
     */
    private fun tryPopAndPreloadNext(
        activity: FragmentActivity, adContainer: ViewGroup?,
        requestId: String, listener: FeedAdListener?, isPreload: Boolean, preloadNext: Boolean
    ) {
        if (!isPreload) {
            sQueue.poll()
            if (preloadNext && sQueue.size < SQAdManager.adConfig.feed.poolMax) {
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    request(activity, adContainer, requestId, listener)
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mTTNativeAdList.forEach {
            it.destroy()
        }
        mTTNativeAdList.clear()
        mFeedAdShowTimeMap.clear()
        map.clear()
    }

    /**
     * Fire-and-forget entry point; the coroutine is tied to the activity's lifecycle, so it is
     * cancelled if the activity is destroyed mid-load.
     */
    fun renderFeedAd(
        activity: FragmentActivity,
        adContainer: ViewGroup?,
        listener: FeedAdListener? = null,
        showAfterRender: Boolean = true
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            //上报广告数据-请求
            val requestId = UUID.randomUUID().toString()
            // Marked false before loading so onAdShow reports this request's first show.
            map[requestId] = false
            val ad: TTFeedAd? = load(activity, adContainer, requestId, listener, preloadNext = false, isPreload = false)
            LogUtil.i(TAG, "renderFeedAd ad==null?${ad == null}")
            if (ad == null) {
                // The container is hidden only if empty, so an ad already shown in it stays
                // visible after a failed reload.
                if (adContainer != null) {
                    if (adContainer.childCount == 0) {
                        adContainer.visibility = View.GONE
                    }
                }
                return@launch
            }
            mTTNativeAdList.add(ad)
            ad.setDislikeCallback(activity, SQDislikeCallback(listener, adContainer))
            ad.setExpressRenderListener(
                SQNativeAdListener(ad, requestId, listener, adContainer, showAfterRender)
            )
            // Results arrive asynchronously through SQNativeAdListener; nothing is attached to the
            // container until onRenderSuccess.
            ad.render()
        }
    }

    class SQNativeAdListener (val ad: TTFeedAd, val requestId: String, val listener: FeedAdListener?,
                              val adContainer: ViewGroup?, val showAfterRender: Boolean) : MediationExpressRenderListener {
        override fun onAdClick() {
            LogUtil.d(TAG, "onAdClick")
            listener?.onAdClick()
        }

        override fun onAdShow() {
            LogUtil.d(TAG, "onAdShow")
            // The request-id flag limits show reporting to the first onAdShow per request, while
            // the caller's onAdShow is still forwarded every time.
            if (!(map[requestId] ?: false)) {
                val showEcpm = ad.mediationManager.showEcpm
                showEcpm?.let { showEcpm ->
                    LogUtil.e("xcy-currentFeedCpm:$showEcpm")
                    val ecpm = showEcpm.ecpm?.toFloatOrNull()?.toInt() ?: 0
                    // Adds this show's eCPM to the running total stored under "totalCpm", e.g.
                    // stored 100 plus 12 gives 112; the sum is only reported here, not written
                    // back.
                    val totalCpm = MMKVUtil.get("totalCpm", 0) as Int +ecpm
                    //上报广告数据-展示
                    AdReportUtil.reportAdData(
                        showEcpm.sdkName.toString(),
                        "4",
                        ecpm,
                        totalCpm)
                    // Set before the status-2 load report, so a later show for this request skips
                    // both reports.
                    map[requestId] = true
                    //上报广告数据-请求
                    AdReportUtil.reportLoadData(
                        requestId,
                        2,
                        "0",
                        showEcpm.sdkName.toString(),
                        "4",
                        ecpm)
                }
            }
            listener?.onAdShow()
        }

        override fun onRenderFail(view: View, msg: String, code: Int) {
            LogUtil.e(TAG, "onRenderFail:${msg},${code}")
            listener?.onRenderFail(view)
            // Same rule as a failed load: hide the container only when it holds nothing.
            if (adContainer != null) {
                if (adContainer.childCount == 0) {
                    adContainer.visibility = View.GONE
                }
            }
        }

        override fun onRenderSuccess(view: View?, width: Float, height: Float, flag: Boolean) {
            val adView = ad.adView
            listener?.onRenderSuccess(adView)
            if (showAfterRender) {
                // The ad view is detached from any previous parent first, since a view with a
                // parent cannot be added again; the container's old content is then replaced.
                UIUtils.removeFromParent(adView)
                adContainer?.removeAllViews()
                adContainer?.addView(adView)
                adContainer?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * On a dislike choice the ad is removed by emptying and hiding the container after notifying
     * the listener.
     */
    class SQDislikeCallback (val listener: FeedAdListener?, val adContainer: ViewGroup?) : TTAdDislike.DislikeInteractionCallback {
        override fun onShow() {}
        override fun onSelected(position: Int, value: String?, enforced: Boolean) {
            LogUtil.i(TAG, "onSelected adContainer is null?${adContainer == null}")
            listener?.onDislike()
            adContainer?.let {
                it.removeAllViews()
                adContainer.visibility = View.GONE
            }
        }

        override fun onCancel() {}
    }

    /**
     * Runs the request on the IO dispatcher; pool handling and any follow-up preload happen only
     * when an ad was returned.
     */
    suspend fun load(activity: FragmentActivity, adContainer: ViewGroup?,
                             requestId: String, listener: FeedAdListener? = null, preloadNext: Boolean = false, isPreload: Boolean = false):
            TTFeedAd? {
        return withContext(Dispatchers.IO) {
            val res = request(activity, adContainer, requestId, listener)
            if (res != null) {
                tryPopAndPreloadNext(activity, adContainer, requestId, listener, isPreload, preloadNext)
            }
            return@withContext res
        }
    }
}
