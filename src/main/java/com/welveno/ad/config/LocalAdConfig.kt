/*
 * Decides, per ad type, whether a given ad request should load, using a pattern string where each
 * character is one slot and "1" means load. getServiceVideoLoopPlay fetches the four patterns from
 * the server into MMKV. getConfig reads a stored pattern, falls back to a built-in default, and
 * splits it into one-character entries. isNeedLoad then maps a running count onto one slot of that
 * list.
 */
package com.welveno.ad.config

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.ad.SQAdManager
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LocalAdConfig {
    private const val DEFAULT_CONFIG = "101001"
    private const val DEFAULT_SPLASH_CONFIG = "101001"
    private const val DEFAULT_INSERT_CONFIG = "101001"
    private const val DEFAULT_VIDEO_CONFIG = "101001"
    private const val DEFAULT_FEED_CONFIG = "101001"
    fun getServiceVideoLoopPlay() {
        // Fetches only while at least one of the four stored patterns is empty; once all four are
        // saved, later calls do nothing.
        if (getSaveVideoLoopPlay().isEmpty() || getSaveFeedLoopPlay().isEmpty() || getSaveSplashLoopPlay()
                .isEmpty() || getSaveInsertLoopPlay().isEmpty()
        ) {
            val params = HashMap<String, String>()
            params["projectId"] = SQAdManager.adConfig.projectId
            params["channel"] = SQAdManager.adConfig.channel
            params["version"] = SQAdManager.adConfig.version
            params["appClient"] = SQAdManager.adConfig.appClient
            // Runs on the process-wide lifecycle scope on the IO dispatcher, so this call returns
            // before the patterns are saved, and getConfig uses the defaults until then.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val data = AdReportUtil.api.getAdLoopPlayConfig(params)
                    MMKVUtil.save("videoLoopPlay", data.data.videoLoopPlay)
                    MMKVUtil.save("feedLoopPlay", data.data.feedLoopPlay)
                    MMKVUtil.save("splashLoopPlay", data.data.splashLoopPlay)
                    MMKVUtil.save("insertLoopPlay", data.data.insertLoopPlay)
                } catch (e: Exception) {
                    // A failed request only logs; nothing is saved, so the next call tries again.
                    LogUtil.e("xcy-video-loop-play-error")
                }
            }
        }
    }

    private fun getSaveSplashLoopPlay() = MMKVUtil.get("splashLoopPlay", "") as String
    private fun getSaveInsertLoopPlay() = MMKVUtil.get("insertLoopPlay", "") as String
    private fun getSaveFeedLoopPlay() = MMKVUtil.get("feedLoopPlay", "") as String
    private fun getSaveVideoLoopPlay() = MMKVUtil.get("videoLoopPlay", "") as String

    /**
     * Types outside the four listed give an empty string and so an empty list, which isNeedLoad
     * treats as always load.
     */
    private fun getConfig(type: LocalAdType): MutableList<String> {
        val list = mutableListOf<String>()
        val configStr = when (type) {
            LocalAdType.SPLASH -> getSaveSplashLoopPlay().ifEmpty { DEFAULT_SPLASH_CONFIG }
            LocalAdType.INSERT -> getSaveInsertLoopPlay().ifEmpty { DEFAULT_INSERT_CONFIG }
            LocalAdType.VIDEO -> getSaveVideoLoopPlay().ifEmpty { DEFAULT_VIDEO_CONFIG }
            LocalAdType.FEED -> getSaveFeedLoopPlay().ifEmpty { DEFAULT_FEED_CONFIG }
            else -> ""
        }
        LogUtil.d("zfj", "type:${type.name}")
        LogUtil.d("zfj", "configStr:$configStr")
        for (i in configStr.indices) {
            list.add(configStr[i].toString())
        }
        return list
    }

    /**
     * count is treated as 1-based: the slot is count modulo the pattern length, with zero mapped
     * to the last slot. With pattern "110", count 4 gives remainder 1, index 0, "1", so true;
     * count 3 gives remainder 0, which becomes 3, index 2, "0", so false.
     */
    fun isNeedLoad(
        count: Int,
        type: LocalAdType
    ): Boolean {
        val config=getConfig(type)
        if (config.isEmpty()) {
            return true
        } else {
            //计算得到的结果
            var remainder = count % config.size

            if (remainder == 0) {
                remainder = config.size
            }
            LogUtil.d("zfj", "count:${count}")
            LogUtil.d("zfj", "list.size:${config.size}")
            LogUtil.d("zfj", "remainder-1:${remainder - 1}")
            if (config.size < remainder - 1) {
                return true
            }
            return config[remainder - 1] == "1"

        }
    }


}
