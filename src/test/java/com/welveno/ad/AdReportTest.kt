/*
 * Robolectric tests for AdReportUtil's revenue, load and activation reports and for SQAdManager's
 * withdraw gates, all of which read and write MMKV and post to the shared stub server. setUp
 * stores a fresh oaid for each test, and every server check filters by it, so reports from earlier
 * tests don't count. finish pumps the looper until a report job completes.
 */
package com.welveno.ad

import android.app.Application
import com.welveno.ad.config.AdConfig
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.MMKVUtil
import com.welveno.ad.util.TimeUtil
import com.welveno.bindUtils
import com.welveno.idleUntil
import com.welveno.server
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdReportTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var oaid: String

    @Before
    fun setUp() {
        server
        bindUtils(app)
        oaid = "oaid-" + System.nanoTime()
        SQAdManager.updateAdConfig(AdConfig(projectId = "p9"))
        MMKVUtil.save("oaid", oaid)
    }

    /**
     * Waits for a report coroutine, so the checks that follow see whether it posted.
     */
    private fun finish(job: Job) = idleUntil { job.isCompleted }

    /**
     * This test's posts to /v3/report/behavior that carry the given eventType.
     */
    private fun behavior(eventType: String) =
        server.records("/v3/report/behavior").filter { it["oaid"] == oaid && it["eventType"] == eventType }

    /**
     * Today's sum is 40+30+50=120, while the last video cpm is 30 and the total is 160, the last
     * value passed rather than a sum. accessCpmReport is "reported" after the two video calls
     * (today 70, total 110, threshold 100). Behavior event 4 goes out only once, even after a
     * fourth report.
     */
    @Test
    fun revenueReportSumsTodayKeepsTheLatestVideoCpmAndSendsTheThresholdOnce() {
        MMKVUtil.save("cpmComplete", 100)
        AdReportUtil.reportAdData("pangle", AdReportUtil.AD_POS_VIDEO, 40, 80)
        AdReportUtil.reportAdData("pangle", AdReportUtil.AD_POS_VIDEO, 30, 110)
        assertTrue(idleUntil { MMKVUtil.get("accessCpmReport") == "reported" })
        AdReportUtil.reportAdData("pangle", AdReportUtil.AD_POS_SPLASH, 50, 160)
        assertEquals(120, AdReportUtil.getTodayCpm())
        assertEquals(30, AdReportUtil.getTodayLastRewardVideoCpm())
        assertEquals(160, AdReportUtil.getTotalCpm())
        assertEquals(120, MMKVUtil.get("cpmDate:${TimeUtil.localDate}", 0))
        assertTrue(idleUntil { server.records("/v3/report/reportCpm").count { it["oaid"] == oaid } == 3 })
        AdReportUtil.reportAdData("pangle", AdReportUtil.AD_POS_FEED, 10, 170)
        idleUntil { server.records("/v3/report/reportCpm").count { it["oaid"] == oaid } == 4 }
        assertEquals(1, behavior("4").size)
        assertEquals(listOf("pangle", "2", "40"), server.records("/v3/report/reportCpm").first { it["oaid"] == oaid }
            .let { listOf(it["adNetworkPlatformId"], it["adPosition"], it["cpm"]) })
    }

    /**
     * Splash loads count as valuable at 30 but not at 29. The feed load at 500 doesn't count, so
     * the threshold is per position. The failed r4 counts toward neither total but is still posted
     * with its error code.
     */
    @Test
    fun loadReportsCountValuableAdsAgainstEachPositionsThreshold() {
        MMKVUtil.save("splashCpmValue", 30)
        MMKVUtil.save("activatePlan", 4)
        MMKVUtil.save("topAdCount", 5)
        MMKVUtil.save("adValueCount", 9)
        AdReportUtil.reportLoadData("r1", 1, "0", "pangle", AdReportUtil.AD_POS_SPLASH, 30)
        AdReportUtil.reportLoadData("r2", 1, "0", "pangle", AdReportUtil.AD_POS_SPLASH, 29)
        AdReportUtil.reportLoadData("r3", 1, "0", "pangle", AdReportUtil.AD_POS_FEED, 500)
        AdReportUtil.reportLoadData("r4", -1, "20005", "-1", AdReportUtil.AD_POS_SPLASH, 0)
        assertEquals(3, MMKVUtil.get("currentTotalAdCount", 0))
        assertEquals(1, MMKVUtil.get("currentAdValueCount", 0))
        assertTrue(idleUntil { server.records("/v3/report/reportLoadData").count { it["oaid"] == oaid } == 4 })
        assertTrue(server.records("/v3/report/reportLoadData").any { it["oaid"] == oaid && it["requestId"] == "r4" && it["errorCode"] == "20005" })
    }

    /**
     * Plan 2 waits for totalCpm to reach delayActivateCpm: 99 sends nothing, and 100 sends one
     * activation, marks it and sets reactivation for tomorrow. A third call sends no second
     * activation.
     */
    @Test
    fun activationPlansDecideWhenTheActivationIsSent() {
        MMKVUtil.save("activatePlan", 2)
        MMKVUtil.save("delayActivateCpm", 100)
        MMKVUtil.save("totalCpm", 99)
        finish(AdReportUtil.reportActivate())
        assertTrue(behavior("2").isEmpty())
        MMKVUtil.save("totalCpm", 100)
        finish(AdReportUtil.reportActivate())
        assertEquals(1, behavior("2").size)
        assertEquals("1", MMKVUtil.get("activateReport"))
        assertEquals(TimeUtil.tomorrowLocalDate, MMKVUtil.get("reActivateReportDate"))
        finish(AdReportUtil.reportActivate())
        assertEquals(1, behavior("2").size)
    }

    /**
     * Plan 4 with topAdCount 2 and adValueCount 1: 0 valuable of 1 load fails, 1 of 3 fails
     * because the loads exceed 2, and 1 of 2 sends.
     */
    @Test
    fun planFourNeedsEnoughValuableAdsWithinTheFirstLoads() {
        MMKVUtil.save("activatePlan", 4)
        MMKVUtil.save("topAdCount", 2)
        MMKVUtil.save("adValueCount", 1)
        MMKVUtil.save("currentTotalAdCount", 1)
        MMKVUtil.save("currentAdValueCount", 0)
        finish(AdReportUtil.reportActivate())
        assertTrue(behavior("2").isEmpty())
        MMKVUtil.save("currentAdValueCount", 1)
        MMKVUtil.save("currentTotalAdCount", 3)
        finish(AdReportUtil.reportActivate())
        assertTrue(behavior("2").isEmpty())
        MMKVUtil.save("currentTotalAdCount", 2)
        finish(AdReportUtil.reportActivate())
        assertEquals(1, behavior("2").size)
    }

    /**
     * Reactivation posts event 3 only when today equals the stored date, then marks it as sent.
     */
    @Test
    fun reActivationIsSentOnlyOnTheStoredDate() {
        MMKVUtil.save("reActivateReportDate", TimeUtil.tomorrowLocalDate)
        finish(AdReportUtil.reportReActivate())
        assertTrue(behavior("3").isEmpty())
        MMKVUtil.save("reActivateReportDate", TimeUtil.localDate)
        finish(AdReportUtil.reportReActivate())
        assertEquals(1, behavior("3").size)
        assertEquals("1", MMKVUtil.get("reActivateReport"))
    }

    /**
     * requestReportPlan sends the stored totalCpm and stores the plan values from the response;
     * under that plan the activation follows without any other condition set here.
     */
    @Test
    fun launchPlanIsStoredAndActivatesUnderPlanOne() {
        MMKVUtil.save("totalCpm", 42)
        finish(AdReportUtil.requestReportPlan())
        assertEquals(500, MMKVUtil.get("cpmComplete", 0))
        assertEquals(50, MMKVUtil.get("videoCpmValue", 0))
        assertEquals("42", server.records("/v3/report/launch").last { it["oaid"] == oaid }["totalCpm"])
        assertTrue(idleUntil { MMKVUtil.get("activateReport") == "1" })
        assertEquals(1, behavior("2").size)
    }

    /**
     * Yesterday's sum must exceed the need, so 10 against 10 gives false and 11 gives true. One
     * report of 50 and 200 meets both the daily and the guide thresholds.
     */
    @Test
    fun withdrawAccessReadsTheStoredThresholds() {
        assertFalse(SQAdManager.accessDailyWithdraw)
        MMKVUtil.save("guideWithdraw", true)
        MMKVUtil.save("withdrawNeedTodayCpm", 50)
        MMKVUtil.save("guideWithdrawNeedTotalCpm", 200)
        AdReportUtil.reportAdData("pangle", AdReportUtil.AD_POS_VIDEO, 50, 200)
        assertTrue(SQAdManager.accessDailyWithdraw)
        assertTrue(SQAdManager.accessGuideWithdraw)
        MMKVUtil.save("cpmDate:${TimeUtil.yesterdayLocalDate}", 10)
        MMKVUtil.save("showWithdrawNeedYesterdayCpm", 10)
        assertFalse(SQAdManager.accessShowDailyWithdraw)
        MMKVUtil.save("cpmDate:${TimeUtil.yesterdayLocalDate}", 11)
        assertTrue(SQAdManager.accessShowDailyWithdraw)
        assertEquals(3, SQAdManager.dailyWithdrawVideoCounts)
        assertEquals(480, SQAdManager.firstWithdrawVideoTimeGap)
    }
}
