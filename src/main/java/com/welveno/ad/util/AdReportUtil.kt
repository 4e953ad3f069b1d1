/*
 * Records ad revenue and load results in MMKV and reports them to a remote service through
 * AdApiService, using fire-and-forget coroutines on the process lifecycle scope with the IO
 * dispatcher. requestReportPlan fetches server thresholds and saves them under MMKV keys that
 * reportAdData, reportLoadData and reportActivate later read, so before that call succeeds those
 * reads fall back to defaults such as plan 1 and zero thresholds. reportAdData and reportLoadData
 * update local counters synchronously before launching reports, so the activation check they
 * trigger reads fresh values. One-shot events are guarded by MMKV flags that are written only
 * after the request returns without throwing, so a failed send can be retried by a later call.
 */
package com.welveno.ad.util

import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.welveno.ad.SQAdManager
import com.welveno.ad.net.AdApiService
import com.welveno.ad.net.RetrofitFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A singleton, so the lazy service and every MMKV key below are shared by all callers in the
 * process.
 */
object AdReportUtil {
    /**
     * Built on first access, so no Retrofit service exists until a report or plan request runs,
     * and every method below shares this one instance.
     */
    internal val api: AdApiService by lazy {
        RetrofitFactory.instance.create(
            "https://report-api.example/",
            AdApiService::class.java
        )
    }

    /**
     * 开屏
     */
    const val AD_POS_SPLASH = "1"

    /**
     * 激励
     */
    const val AD_POS_VIDEO = "2"

    /**
     * 插屏
     */
    const val AD_POS_INSERT = "3"

    /**
     * 信息流
     */
    const val AD_POS_FEED = "4"

    /**
     * 全屏
     */
    const val AD_POS_FULL = "5"

    /**
     * 二开
     */
    const val AD_POS_RE_SPLASH = "-1"

    /**
     * Maps each position code above to a short name; a lookup with a code not listed here returns
     * null.
     */
    val adPositionMap = hashMapOf(
        AD_POS_RE_SPLASH to "reSplash",
        AD_POS_SPLASH to "splash",
        AD_POS_VIDEO to "video",
        AD_POS_INSERT to "insert",
        AD_POS_FEED to "feed",
        AD_POS_FULL to "full"
    )

    /**
     * 记录每日的cpm
     * @param cpm Int
     * @return Int
     */
    internal fun calculateTodayCpm(cpm: Int = 0): Int {
        // The key embeds today's date, so the sum restarts at 0 on a new day; for example a stored
        // 120 plus cpm 30 saves and returns 150, and the default cpm of 0 just returns the current
        // sum.
        val date = TimeUtil.localDate
        var todayCpm = MMKVUtil.get("cpmDate:$date", 0) as Int
        todayCpm += cpm
        MMKVUtil.save("cpmDate:$date", todayCpm)
        return todayCpm
    }

    /**
     * 当日cpm
     * @return Int
     */
    fun getTodayCpm(): Int {
        val date = TimeUtil.localDate
        // Read-only counterpart of calculateTodayCpm, returning 0 when nothing was recorded today.
        return MMKVUtil.get("cpmDate:$date", 0) as Int
    }

    /**
     * 计算每日每个激励广告位cpm
     * @param adPosition String
     * @param cpm Int
     */
    private fun calculateEveryAdPositionCpm(adPosition: String, cpm: Int) {
        // Only the rewarded-video position is stored, overwriting any earlier value, so this dated
        // key holds the latest video cpm of the day; every other position is ignored.
        val key = "currentDate_${TimeUtil.localDate}_ad_type_${adPosition}"
        when (adPosition) {
            AD_POS_VIDEO -> {
                MMKVUtil.save(key, cpm)
            }

            else -> {}
        }
    }

    /**
     * 每日最新激励广告的cpm
     * @return Int
     */
    fun getTodayLastRewardVideoCpm(): Int {
        val key = "currentDate_${TimeUtil.localDate}_ad_type_${AD_POS_VIDEO}"
        // Returns -1 when no rewarded video cpm was stored today, so callers can tell that case
        // from a real cpm of 0.
        return MMKVUtil.get(key, -1) as Int
    }

    internal fun getTotalCpm(): Int {
        // Returns the cumulative value last passed to reportAdData, or 0 before the first report.
        return MMKVUtil.get("totalCpm", 0) as Int
    }

    /**
     * 上传收入数据
     * @param cpm Int ecpm
     * @param totalCpm Int 当前累计cpm
     */
    internal fun reportAdData(
        adNetworkPlatformId: String,
        adPosition: String,
        cpm: Int,
        totalCpm: Int
    ) {
        //记录每天cpm值
        calculateTodayCpm(cpm)
        //计算每个广告位每天的最新cpm
        calculateEveryAdPositionCpm(adPosition, cpm)
        // The total comes from the caller rather than being summed here, and it is saved before
        // reportActivate runs so that its read of this key sees the new value.
        MMKVUtil.save("totalCpm", totalCpm)

        var adPosName = "splash"
        if (adPositionMap.containsKey(adPosition)) {
            adPosName = adPositionMap[adPosition].toString()
        }
        LogUtil.e("xcy-cpmReport,cpm:$cpm,totalCpm:$totalCpm")
        val map = HashMap<String, String>()
        map["projectId"] = SQAdManager.adConfig.projectId
        map["oaid"] = MMKVUtil.get("oaid") as String
        map["customerId"] = "0"
        map["cpm"] = cpm.toString()
        map["adNetworkPlatformId"] = adNetworkPlatformId
        map["adPosition"] = adPosition
        map["model"] = Build.MODEL
        // The cpm report is fire-and-forget: the caller gets no result and any exception is
        // swallowed inside the coroutine.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                api.reportCpm(map)
            } catch (e: Throwable) {
                when (e) {
                    is NullPointerException -> {}
                }
            }
        }

        LogUtil.e("xcy-eventReport-cpmReport")
        val activatePlan = MMKVUtil.get("activatePlan", 1) as Int //1激活成功上报2延时激活上报
        val cpmComplete = MMKVUtil.get("cpmComplete", 0) as Int//要达到的cpm值
        val accessCpmReport = MMKVUtil.get("accessCpmReport", "") as String //标记是否上传过累计广告收益
        //延时激活上报
        if (activatePlan == 2) {
            // Plan 2 is re-checked on each revenue report because this is where the stored total
            // can first reach delayActivateCpm; reportActivate itself returns early once
            // activation has been reported.
            reportActivate()
        }
        if (accessCpmReport == "reported") return //达到广告累计金额上报
        // A cpmComplete of 0 or less turns the milestone off; otherwise totalCpm 500 against
        // cpmComplete 400 goes on to send the milestone event, while 350 returns here.
        if (cpmComplete <= 0 || totalCpm < cpmComplete) return

        val behaviorMap = HashMap<String, String>()
        behaviorMap["projectId"] = SQAdManager.adConfig.projectId
        behaviorMap["oaid"] = MMKVUtil.get("oaid") as String
        behaviorMap["eventType"] = "4"
        behaviorMap["totalCpm"] = totalCpm.toString()
        behaviorMap["model"] = Build.MODEL
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                api.reportBehavior(behaviorMap)
                // The flag is set only after the call returns, so a failed send leaves it unset
                // and the next qualifying reportAdData retries.
                MMKVUtil.save("accessCpmReport", "reported")
            } catch (e: Throwable) {
                when (e) {
                    is NullPointerException -> {}
                }
            }
        }
        LogUtil.e("xcy-eventReport-keypoint")
    }

    /**
     * 激活成功延时激活的日志上报逻辑
     */
    internal fun reportActivate(): Job {
        // Every input is read from MMKV inside the coroutine, so callers must save totals and
        // counters before calling; the returned Job lets a caller wait for or cancel the check.
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val activatePlan = MMKVUtil.get("activatePlan", 1) as Int //1激活成功上报2延时激活上报
            val delayActivateCpm = MMKVUtil.get("delayActivateCpm", 0) as Int//要达到的cpm值
            val totalCpm = MMKVUtil.get("totalCpm", 0) as Int//总cpm
            val topAdCount = MMKVUtil.get("topAdCount", 0) as Int
            val adValueCount = MMKVUtil.get("adValueCount", 0) as Int
            val currentTotalAdCount = MMKVUtil.get("currentTotalAdCount", 0) as Int
            val currentAdValueCount = MMKVUtil.get("currentAdValueCount", 0) as Int
            //只上报一次
            if (MMKVUtil.get("activateReport", "") == "1") return@launch
            //激活成功上报
            when (activatePlan) {
                // Plan 2 waits for the stored total, so totalCpm 90 against delayActivateCpm 100
                // returns here; any plan other than 2 or 4 goes straight to reporting.
                2 -> if (totalCpm < delayActivateCpm) return@launch //延时激活上报
                // Plan 4 needs at least one successful load, no more than topAdCount loads so far
                // and at least adValueCount valuable ones; with topAdCount 5 and adValueCount 2, 3
                // loads with 2 valuable report, while once loads pass 5 this never reports, since
                // the count only grows.
                4 -> {
                    if (currentTotalAdCount == 0) return@launch
                    if (currentTotalAdCount > topAdCount) return@launch //限定前N次展现
                    if (currentAdValueCount < adValueCount) return@launch //限定几条广告有价值
                }
            }
            val map = HashMap<String, String>()
            map["projectId"] = SQAdManager.adConfig.projectId
            map["oaid"] = MMKVUtil.get("oaid") as String
            map["eventType"] = "2"
            map["totalCpm"] = totalCpm.toString()
            map["model"] = Build.MODEL
            try {
                api.reportBehavior(map)
                // Marking success and storing tomorrow's date here is what lets reportReActivate
                // send, since it only sends on that stored date.
                MMKVUtil.save("activateReport", "1")
                MMKVUtil.save("reActivateReportDate", TimeUtil.tomorrowLocalDate)
            } catch (e: Throwable) {
                when (e) {
                    is NullPointerException -> {}
                    else -> {}
                }
            }
            LogUtil.e("xcy-eventReport-activate")
        }
    }

    internal fun reportReActivate(): Job {
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            // The stored date is written only by reportActivate after a successful send, and this
            // event goes out at most once, guarded by its own flag.
            val date = TimeUtil.localDate
            val reactivateDate = MMKVUtil.get("reActivateReportDate", "")
            //留存逻辑,只在记录的日期当天上报
            if (date != reactivateDate) return@launch
            val totalCpm = MMKVUtil.get("totalCpm", 0) as Int//总cpm
            if (MMKVUtil.get("reActivateReport", "") == "1") return@launch
            val map = HashMap<String, String>()
            map["projectId"] = SQAdManager.adConfig.projectId
            map["oaid"] = MMKVUtil.get("oaid") as String
            map["eventType"] = "3"
            map["totalCpm"] = totalCpm.toString()
            map["model"] = Build.MODEL
            try {
                api.reportBehavior(map)
                // Set only after success, so a failure on the stored day can be retried by another
                // call that same day; after that day the date check blocks it.
                MMKVUtil.save("reActivateReport", "1")
            } catch (e: Throwable) {
                when (e) {
                    is NullPointerException -> {}
                    else -> {}
                }
            }
            LogUtil.e("xcy-eventReport-reactivate")
        }
    }

    /**
     * 上传广告加载数据
     */
    internal fun reportLoadData(
        requestId: String, eventType: Int, errorCode: String,
        adNetworkPlatformId: String, adPosition: String, cpm: Int
    ) {
        LogUtil.e("xcy-loadReport,requestId:$requestId,errorCode:$errorCode,eventType:$eventType,adNetworkPlatformId:$adNetworkPlatformId,adPosition:$adPosition,cpm:$cpm")
        //只有成功的时候才判断
        if (eventType == 1) {
            // These counters feed plan 4 in reportActivate and persist across days, since their
            // keys carry no date.
            var currentTotalAdCount = MMKVUtil.get("currentTotalAdCount", 0) as Int
            var currentAdValueCount = MMKVUtil.get("currentAdValueCount", 0) as Int
            currentTotalAdCount++
            val splashCpmValue = MMKVUtil.get("splashCpmValue", 0) as Int
            val insertCpmValue = MMKVUtil.get("insertCpmValue", 0) as Int
            val videoCpmValue = MMKVUtil.get("videoCpmValue", 0) as Int
            val feedCpmValue = MMKVUtil.get("feedCpmValue", 0) as Int
            // A load counts as valuable when its position threshold is at least 1 and no more than
            // cpm: a splash threshold of 50 with cpm 80 counts, cpm 30 does not, and a threshold
            // of 0 never counts because the range starts at 1. Full-screen and other positions
            // only raise the total.
            when (adPosition) {
                AD_POS_SPLASH -> {
                    if (splashCpmValue in 1..cpm) currentAdValueCount++
                }

                AD_POS_VIDEO -> {
                    if (videoCpmValue in 1..cpm) currentAdValueCount++
                }

                AD_POS_INSERT -> {
                    if (insertCpmValue in 1..cpm) currentAdValueCount++
                }

                AD_POS_FEED -> {
                    if (feedCpmValue in 1..cpm) currentAdValueCount++
                }
            }
            // Saved before reportActivate is launched, since it reads both counters from MMKV
            // rather than taking them as arguments.
            MMKVUtil.save("currentTotalAdCount", currentTotalAdCount)
            MMKVUtil.save("currentAdValueCount", currentAdValueCount)
            //尝试触发激活上报
            reportActivate()
        }
        // Every load event, successful or not, is reported with its request id and error code; as
        // with the cpm report, failures are swallowed.
        val map = HashMap<String, String>()
        map["projectId"] = SQAdManager.adConfig.projectId
        map["oaid"] = MMKVUtil.get("oaid") as String
        map["customerId"] = "0"
        map["cpm"] = cpm.toString()
        map["adNetworkPlatformId"] = adNetworkPlatformId
        map["adPosition"] = adPosition
        map["eventType"] = eventType.toString()
        map["requestId"] = requestId
        map["errorCode"] = errorCode
        map["model"] = Build.MODEL
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                api.reportLoadData(map)
            } catch (e: Throwable) {
                when (e) {
                    is NullPointerException -> {}
                }
            }
        }
    }

    /**
     * 启动接口参数请求
     */
    internal fun requestReportPlan(): Job {
        // Returns without any request when no oaid is stored.
        return ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            val oaid = MMKVUtil.get("oaid", "") as String
            if (oaid == "") return@launch
            val map = HashMap<String, String>()
            map["projectId"] = SQAdManager.adConfig.projectId
            map["oaid"] = oaid
            // "totalCpm" is stored as an Int, so it is read as one and sent as text.
            map["totalCpm"] = MMKVUtil.get("totalCpm", 0).toString()
            map["model"] = Build.MODEL
            try {
                val launch = withContext(Dispatchers.IO) {
                    api.launchApp(map)
                }
                launch.data.let { data ->
                    val cpmComplete = data.cpmComplete//广告要达到的累计cpm值上报
                    val activatePlan = data.activatePlan
                    val delayActivateCpm = data.delayActivateCpm//延时激活的cpm值
                    val lowSplashCpmFilter = data.lowSplashCpmFilter//开屏广告过滤cpm值
                    val topAdCount = data.topAdCount //限定前N次展现
                    val adValueCount = data.adValueCount //限定几条广告有价值
                    val splashCpmValue = data.splashCpmValue
                    val insertCpmValue = data.insertCpmValue
                    val videoCpmValue = data.videoCpmValue
                    val feedCpmValue = data.feedCpmValue
                    // These keys are what the other methods here read; until this succeeds they
                    // fall back to their defaults, such as plan 1 and a cpmComplete of 0, which
                    // turns the milestone report off.
                    MMKVUtil.save("cpmComplete", cpmComplete)
                    MMKVUtil.save("activatePlan", activatePlan)
                    MMKVUtil.save("delayActivateCpm", delayActivateCpm)
                    MMKVUtil.save("lowSplashCpmFilter", lowSplashCpmFilter)
                    MMKVUtil.save("topAdCount", topAdCount)
                    MMKVUtil.save("adValueCount", adValueCount)
                    MMKVUtil.save("splashCpmValue", splashCpmValue)
                    MMKVUtil.save("insertCpmValue", insertCpmValue)
                    MMKVUtil.save("videoCpmValue", videoCpmValue)
                    MMKVUtil.save("feedCpmValue", feedCpmValue)
                    LogUtil.e("xcy-launch-params,cpmComplete:$cpmComplete,activatePlan:$activatePlan,delayActivateCpm:$delayActivateCpm,lowSplashCpmFilter:$lowSplashCpmFilter,topAdCount:$topAdCount,adValueCount:$adValueCount,splashCpmValue:$splashCpmValue,insertCpmValue:$insertCpmValue,videoCpmValue:$videoCpmValue,feedCpmValue:$feedCpmValue")
                    // Activation is attempted right away only when the splash filter is 0;
                    // otherwise it waits for a later successful load or plan 2 revenue report to
                    // call reportActivate.
                    if (lowSplashCpmFilter == 0) reportActivate()
                    // Retention is checked on each successful plan request, so on the day after a
                    // successful activation this sends its event once.
                    reportReActivate()
                }
            } catch (e: Exception) {
                // A failure only logs, and any plan key not yet saved keeps the value from an
                // earlier successful request.
                LogUtil.e("xcy-launch-interface-error")
            }
        }
    }
}
