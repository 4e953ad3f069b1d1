/*
 * Decides on each call whether to show a locally served insert ad. If it should, it fetches the ad
 * data off the main thread and opens LocalInsertAdActivity on the main thread. A call counter that
 * lives as long as the object feeds LocalAdConfig.isNeedLoad. onClose runs at once when the ad is
 * skipped or its request fails; otherwise it is handed to the activity.
 */
package com.welveno.ad.insert

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.config.LocalAdType
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

object LocalInsertAdManager {

    /**
     * Counts every call, skipped ones included, and is never reset here, so each call sees a count
     * one higher than the last.
     */
    private val adCount = AtomicInteger(0)

    fun startInsertAd(
        activity: FragmentActivity,
        onLoaded: () -> Unit = {},
        onShow: () -> Unit = {},
        onClose: () -> Unit = {}
    ) {
        val count = adCount.incrementAndGet()
        if (!LocalAdConfig.isNeedLoad(count, LocalAdType.INSERT)) {
            onClose.invoke()
            return
        }
        val params = HashMap<String, String>().apply {
            put("projectId", SQAdManager.adConfig.projectId)
            put("channel", SQAdManager.adConfig.channel)
            put("version", SQAdManager.adConfig.version)
            put("appClient", SQAdManager.adConfig.appClient)
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val data = AdReportUtil.api.randomAdInsert(params).data
                withContext(Dispatchers.Main) {
                    onLoaded.invoke()
                    onShow.invoke()
                    // The close callback is registered before the launch so it is already set when
                    // the activity starts.
                    LocalInsertAdActivity.setOnAdClose(onClose)
                    LocalInsertAdActivity.launch(activity, data)
                }
            } catch (e: Exception) {
                LogUtil.e("xcy-load_localInsert-error")
                // Any request or parsing error is swallowed, and the caller sees it only as
                // onClose.
                withContext(Dispatchers.Main) { onClose.invoke() }
            }
        }
    }
}
