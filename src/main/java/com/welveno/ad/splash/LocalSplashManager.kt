/*
 * Fetches a self-served splash from the report api and shows it in the caller's container for a
 * fixed countdown. splashCount is shared by all calls and numbers each request;
 * LocalAdConfig.isNeedLoad turns that number and SPLASH into show or skip. The request runs on IO
 * in the activity's lifecycleScope, and the view work switches back to Main. A single guarded
 * close lambda handles both the skip tap and the end of the countdown. It removes the view and
 * calls onClose.
 */
package com.welveno.ad.splash

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.welveno.ad.R
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.config.LocalAdType
import com.welveno.ad.localfeed.JumpHelper
import com.welveno.ad.rewardvideo.countDownCoroutines
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/**
 * The self-served splash of black-ad mode, beside LocalFeedManager and LocalInsertAdManager.
 */
object LocalSplashManager {

    /** Seconds a shown splash stays before it closes by itself. */
    private const val SHOW_SECONDS = 5

    /**
     * Counts every startSplash call since process start, including skipped and failed ones; the
     * first call passes 1 to isNeedLoad.
     */
    private val splashCount = AtomicInteger(0)

    /**
     * Shows a served splash in adContainer, calls onShow, then onClose when it is skipped or its
     * time is up. onClose also runs when the pattern skips this count or nothing can be shown.
     */
    fun startSplash(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit,
        onClose: (() -> Unit)?
    ) {
        if (!LocalAdConfig.isNeedLoad(splashCount.incrementAndGet(), LocalAdType.SPLASH)) {
            onClose?.invoke()
            return
        }
        // The host app's identity is read from SQAdManager.adConfig at call time; before init
        // these are AdConfig's empty-string defaults.
        val params = HashMap<String, String>().apply {
            put("projectId", SQAdManager.adConfig.projectId)
            put("channel", SQAdManager.adConfig.channel)
            put("version", SQAdManager.adConfig.version)
            put("appClient", SQAdManager.adConfig.appClient)
        }
        // The coroutine belongs to the activity's lifecycleScope. If the activity is destroyed
        // first, the request or countdown is cancelled and onClose may never run.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Any exception from the request becomes null, so a failed fetch ends in onClose below
            // instead of propagating.
            val splash = try {
                AdReportUtil.api.randomAdSplash(params).data
            } catch (e: Exception) {
                LogUtil.e("xcy-load_localSplash-error")
                null
            }
            withContext(Dispatchers.Main) {
                // A null splash, an empty image url, or a finishing activity closes at once
                // without touching adContainer.
                if (splash?.imgUrl.isNullOrEmpty() || activity.isFinishing) {
                    onClose?.invoke()
                    return@withContext
                }
                val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_local_splash, adContainer, false)
                val image = contentView.findViewById<ImageView>(R.id.iv_splash)
                val skip = contentView.findViewById<TextView>(R.id.tv_skip)
                var job: Job? = null
                // A skip tap and the countdown's end can both reach close; the flag lets only the
                // first one remove the view and call onClose.
                var closed = false
                val close = {
                    if (!closed) {
                        closed = true
                        job?.cancel()
                        adContainer.removeView(contentView)
                        onClose?.invoke()
                    }
                }
                // splash!! holds because a null splash makes splash?.imgUrl null, which returned
                // above.
                Glide.with(image).load(splash!!.imgUrl).into(image)
                image.setOnClickListener {
                    JumpHelper.jump(activity, splash.jumpType ?: "", splash.jumpUrl ?: "")
                }
                skip.setOnClickListener { close() }
                // Anything the container held before is cleared, so the splash is its only child.
                adContainer.removeAllViews()
                adContainer.addView(contentView)
                // onShow runs once the view is attached and before the countdown starts.
                onShow()
                // The returned Job is kept so that close can cancel the countdown after an early
                // skip. The tick lambda writes each number it receives after the skip label's
                // text.
                job = countDownCoroutines(SHOW_SECONDS, { skip.text = "跳过 $it" }, close, activity.lifecycleScope)
            }
        }
    }
}
