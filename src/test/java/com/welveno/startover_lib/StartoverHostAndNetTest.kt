/*
 * Tests StartoverBaseActivity through HostActivity and the startover net layer against the stub
 * server. HostActivity's fields switch its start-ad and exit-ad hooks and count returns from
 * background. The net layer covers ReportRepository, NetRepository and the Result helper chain.
 * Each test gets a fresh projectId so its server records can be told apart from other tests', and
 * AdSessionState's pending flag starts false.
 */
package com.welveno.startover_lib

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.AdConfig
import com.welveno.ad.config.SplashAdConfig
import com.welveno.ad.net.RetrofitFactory
import com.welveno.ad.util.ReSplashHelper
import com.welveno.bindUtils
import com.welveno.idleUntil
import com.welveno.server
import com.welveno.startover_lib.base.StartoverBaseActivity
import com.welveno.startover_lib.net.DATA_NULL_CODE
import com.welveno.startover_lib.net.NetRepository
import com.welveno.startover_lib.net.Result
import com.welveno.startover_lib.net.defaultFailedAndError
import com.welveno.startover_lib.net.error
import com.welveno.startover_lib.net.failed
import com.welveno.startover_lib.net.failedAndError
import com.welveno.startover_lib.net.success
import com.welveno.startover_lib.repository.ReportRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import unnamed.AdSessionState
import java.net.ConnectException
import java.net.ServerSocket

class HostActivity : StartoverBaseActivity() {
    var startAd = false
    var skipExitAd = false
    var returns = 0
    override fun isStartAdEnabled() = startAd
    override fun shouldSkipExitAd() = skipExitAd
    override fun onReturnFromBackground() {
        returns++
    }
}

@RunWith(RobolectricTestRunner::class)
class StartoverHostAndNetTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var projectId: String

    @Before
    fun setUp() {
        server
        bindUtils(app)
        SQAdManager.isMember = false
        ReSplashHelper.isReSplash = false
        AdSessionState.setPending(false)
        // nanoTime makes the id differ between tests sharing the server.
        projectId = "p-" + System.nanoTime()
        SQAdManager.init(app, AdConfig(projectId = projectId, channel = "ch", realChannel = "real", version = "3.1",
            appClient = "android", reward = SplashAdConfig<FragmentActivity>(id = "r7")))
    }

    /**
     * Counts only this test's report records with the given adPosition and eventType values.
     */
    private fun interstitialsShown() =
        server.records("/v3/report/reportLoadData").count { it["projectId"] == projectId && it["adPosition"] == "3" && it["eventType"] == "2" }

    @Test
    fun startAdShowsOnCreateWhenEnabledAndAfterAnExitThatDoesNotSkipIt() {
        Robolectric.buildActivity(HostActivity::class.java).setup()
        // Idles the full 500 ms so a late start ad from the disabled host would be counted.
        idleUntil(timeoutMs = 500, tickMs = 20) { false }
        assertEquals(0, interstitialsShown())
        val shown = Robolectric.buildActivity(HostActivity::class.java)
        shown.get().startAd = true
        shown.setup()
        assertTrue(idleUntil(tickMs = 20) { interstitialsShown() == 1 })
        // Finishing with skipExitAd set leaves nothing pending; finishing without it marks an ad
        // pending, which the next host's creation clears and shows as the second ad.
        val exiting = shown.get().apply { skipExitAd = true }
        exiting.finish()
        assertFalse(AdSessionState.isPending())
        exiting.skipExitAd = false
        exiting.finish()
        assertTrue(AdSessionState.isPending())
        Robolectric.buildActivity(HostActivity::class.java).setup()
        assertFalse(AdSessionState.isPending())
        assertTrue(idleUntil(tickMs = 20) { interstitialsShown() == 2 })
    }

    @Test
    fun returningFromTheBackgroundIsToldOnceAndFontScaleStaysOne() {
        // Font scale 1.5 is set for the environment, yet the activity's configuration reports 1.0.
        RuntimeEnvironment.setFontScale(1.5f)
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        assertEquals(1.0f, controller.get().resources.configuration.fontScale)
        // With isFromBack set, two pause and resume cycles give one onReturnFromBackground call.
        ReSplashHelper.isFromBack = true
        controller.pause().resume()
        controller.pause().resume()
        assertEquals(1, controller.get().returns)
    }

    @Test
    fun rewardAdsGoThroughTheAdBridge() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // The reward path reports show, reward and then the always callback; invalid is not
        // called.
        host.showRewardAd(true, { calls += "show" }, { calls += "reward" }, { calls += "invalid" }, { calls += "always" }, false)
        assertTrue(idleUntil(tickMs = 20) { "always" in calls })
        assertEquals(listOf("show", "reward", "always"), calls)
    }

    @Test
    fun formPostsBecomeJsonWithTheCommonFields() = runBlocking {
        // The projectId passed as "ignored" is replaced: the server record is found under the
        // configured id, with version, channel, appClient and realChannel from AdConfig.
        val result = ReportRepository.eventReport(hashMapOf("event" to "open", "projectId" to "ignored"))
        assertTrue(result is Result.Success)
        val sent = server.records("/report/eventReport").last { it["event"] == "open" && it["projectId"] == projectId }
        assertEquals(listOf("3.1", "ch", "android", "real"), listOf(sent["version"], sent["channel"], sent["appClient"], sent["realChannel"]))
        // currentTime must be past 1,600,000,000 and not below deviceStartTime; model is the
        // device's Build.MODEL.
        assertTrue(sent["currentTime"]!!.toLong() > 1_600_000_000)
        assertTrue(sent["deviceStartTime"]!!.toLong() <= sent["currentTime"]!!.toLong())
        assertEquals(android.os.Build.MODEL, sent["model"])
    }

    @Test
    fun repositoryCallsAnswerWithTheirData() = runBlocking {
        // Each call returns Result.Success carrying the stub's data: a current time within a
        // minute, the loopback ip, switch values, and a black flag for oaid black-oaid-2.
        val time = ReportRepository.getTime() as Result.Success
        assertTrue(Math.abs(time.data.currentTime - System.currentTimeMillis()) < 60_000)
        assertEquals("127.0.0.1", (ReportRepository.doReportIpReport() as Result.Success).data.ip)
        assertEquals(1, (ReportRepository.getAdSwitchV4() as Result.Success).data.adSwitch)
        assertEquals(0, (ReportRepository.getAdSwitchV5() as Result.Success).data.blackAdSwitch)
        assertTrue((ReportRepository.getBlackId(hashMapOf("oaid" to "black-oaid-2")) as Result.Success).data.isBlack)
        assertTrue((NetRepository().doRingGetRingInfo(hashMapOf("device" to "d1")) as Result.Success).data!!.startsWith("tourist-"))
    }

    @Test
    fun businessFailuresAndTransportErrorsTakeTheirOwnBranch() = runBlocking {
        val calls = mutableListOf<String>()
        val failure = ReportRepository.getBlackId()
        // A business failure runs only failed and failedAndError, in chain order; success and
        // error are skipped.
        failure.success { calls += "success" }.failed { code, msg -> calls += "failed $code $msg" }
            .error { calls += "error" }.failedAndError { calls += "either" }
        assertEquals(listOf("failed 1001 oaid is required", "either"), calls)
        assertEquals(DATA_NULL_CODE, (ReportRepository.reportSysInfo(hashMapOf("cpu" to "arm")) as Result.Failure).code)
        // Opening and closing a ServerSocket on port 0 yields a port nothing listens on, so the
        // request fails with ConnectException and maps to Result.Error.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, "http://127.0.0.1:$closed")
        try {
            val error = ReportRepository.getTime()
            assertTrue((error as Result.Error).throwable is ConnectException)
            ShadowLog.clear()
            // defaultFailedAndError logs the message checked below for a transport error.
            error.defaultFailedAndError()
            assertTrue(ShadowLog.getLogs().any { it.msg == "服务器请求超时" })
        } finally {
            // Restored in finally so later tests reach the stub server again even if an assertion
            // fails.
            System.setProperty(RetrofitFactory.SERVER_PROPERTY, server.baseUrl())
        }
    }
}
