/*
 * Robolectric tests that drive the ad library end to end through SQAdManager and SQAdBridge,
 * against the shared stub server and a scripted TTAdSdk. Each test queues SDK failures or values
 * and starts a flow on a fresh MainActivity. It records callbacks in order in calls, then pumps
 * the main looper with idleUntil and idleFor until the expected callbacks, MMKV values, log lines
 * or server records appear. setUp resets the SDK's error queues, the delegates' static queues and
 * counters, and the splash and member flags, because static state can carry over between tests in
 * one sandbox. Tests that change a static limit restore it in finally.
 */
package com.welveno.ad

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.welveno.ad.config.AdConfig
import com.welveno.ad.config.SplashAdConfig
import com.welveno.ad.delegate.DelegateFeed
import com.welveno.ad.delegate.DelegateFull
import com.welveno.ad.delegate.DelegateInterstitialNew
import com.welveno.ad.delegate.DelegateRewardVideo
import com.welveno.ad.delegate.DelegateSplash
import com.welveno.ad.listener.FeedAdListener
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import com.welveno.ad.util.ReSplashHelper
import com.welveno.bindUtils
import com.welveno.idleFor
import com.welveno.idleUntil
import com.welveno.resetStatic
import com.welveno.setStaticInt
import com.welveno.server
import com.welveno.startover_lib.MainActivity
import com.welveno.startover_lib.redpacket.RedPacketRuleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdFlowsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: FragmentActivity
    private lateinit var container: FrameLayout
    /**
     * Callback names in the order they fire; the asserts compare whole lists, so a missing or an
     * extra callback fails the test.
     */
    private val calls = mutableListOf<String>()
    /**
     * Unique per test instance because the stub server lives for the whole run; filtering its
     * records by this id keeps earlier tests' reports out of the counts.
     */
    private val projectId = "p1-" + System.nanoTime()

    /**
     * AdConfig with distinct splash and reward ids and preloadTime 1; each test overrides only the
     * part it exercises, such as coldSplashAdMax, poolMax or compliance.
     */
    private fun config(
        splash: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(id = "splash-1"),
        reward: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(id = "reward-1"),
        isCompliant: Boolean = false,
        oaid: String? = null
    ) = AdConfig(projectId = projectId, channel = "c1", version = "1.0", appClient = "android", pangolinId = "app-1",
        splash = splash, reward = reward, isCompliant = isCompliant, oaid = oaid, preloadTime = 1)

    /**
     * Touching server first starts it and sets the server system property before any init can send
     * a request. ShadowLog.clear comes last, so log asserts also skip the lines logged while the
     * activity was set up.
     */
    @Before
    fun setUp() {
        server
        bindUtils(app)
        // Empties the scripted SDK's queued load, start and render failures and the delegates'
        // queues and request counts left by an earlier test.
        resetStatic(TTAdSdk::class.java, "LOAD_ERRORS", "START_ERRORS", "RENDER_ERRORS")
        resetStatic(DelegateRewardVideo::class.java, "sQueue", "sReqCnt")
        resetStatic(DelegateInterstitialNew::class.java, "sQueue", "sReqCnt")
        resetStatic(DelegateFull::class.java, "sQueue", "sReqCnt")
        resetStatic(DelegateFeed::class.java, "sQueue", "sReqCnt")
        // Resets the static flags the flows read, so a flag set by one test does not change the
        // next test's path.
        DelegateSplash.waitingShow = false
        SQAdManager.isMember = false
        ReSplashHelper.isReSplash = false
        ReSplashHelper.excludeAllScene = false
        // A fresh, resumed MainActivity for each test, with an empty FrameLayout as its content to
        // receive splash and feed views.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        ShadowLog.clear()
    }

    /**
     * Membership and the SDK's queued eCPM values would otherwise reach the next test; ECPMS is
     * filled by adsWithoutANumericEcpmStillShowAndClose.
     */
    @After
    fun tearDown() {
        SQAdManager.isMember = false
        resetStatic(TTAdSdk::class.java, "ECPMS")
    }

    /**
     * Every body the stub server recorded for path, each as a map from field to string.
     */
    private fun records(path: String) = server.records(path)

    /**
     * Init must start the SDK and keep app and config. It must later store videoLoopPlay from an
     * asynchronous request, while a register time read before init stays unchanged. updateAdConfig
     * with isBlack then turns isShowBlackAd on.
     */
    @Test
    fun initStartsSdkFetchesLoopPlayAndStampsRegisterTime() {
        val stamp = SQAdManager.getRegisterTime()
        SQAdManager.init(app, config())
        assertTrue(TTAdSdk.isSdkReady())
        assertEquals(app, SQAdManager.app)
        assertEquals(projectId, SQAdManager.adConfig.projectId)
        assertTrue(idleUntil { MMKVUtil.get("videoLoopPlay", "") == "101001" })
        assertEquals(stamp, SQAdManager.getRegisterTime())
        SQAdManager.updateAdConfig(config().copy(isBlack = true))
        assertTrue(SQAdManager.isShowBlackAd)
    }

    /**
     * With two queued start failures, init logs each failure's message and keeps starting until it
     * succeeds, giving exactly three xcy-gromore lines in this order.
     */
    @Test
    fun initRetriesUntilTheSdkStarts() {
        TTAdSdk.failNextStart(4001, "busy")
        TTAdSdk.failNextStart(4001, "busy")
        SQAdManager.init(app, config())
        idleUntil { ShadowLog.getLogs().any { it.msg == "xcy-gromore-initSuccess" } }
        val events = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("xcy-gromore") }
        assertEquals(listOf("xcy-gromore-error:busy", "xcy-gromore-error:busy", "xcy-gromore-initSuccess"), events)
    }

    /**
     * In compliant mode, init stores the oaid and turns on isShowBlackAd. It sends a launch
     * request carrying oaid and projectId, whose answer stores cpmComplete 500. No xcy-gromore
     * line is logged, so the SDK start path does not run.
     */
    @Test
    fun compliantModeStoresOaidAndAsksTheLaunchPlanOnly() {
        SQAdManager.init(app, config(isCompliant = true, oaid = "oaid-c"))
        assertEquals("oaid-c", MMKVUtil.get("oaid"))
        assertTrue(SQAdManager.isShowBlackAd)
        assertTrue(idleUntil { MMKVUtil.get("cpmComplete", 0) == 500 })
        assertTrue(records("/v3/report/launch").any { it["oaid"] == "oaid-c" && it["projectId"] == projectId })
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("xcy-gromore") })
    }

    /**
     * Resetting to a default AdConfig first makes the last assert meaningful. The shadow
     * ActivityManager then names this pid as the ":push" process rather than the package, and init
     * must leave the config unchanged.
     */
    @Test
    fun initOutsideTheMainProcessStoresNothing() {
        SQAdManager.updateAdConfig(AdConfig())
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo("${app.packageName}:push", Process.myPid(), null)))
        SQAdManager.init(app, config())
        assertEquals("", SQAdManager.adConfig.projectId)
    }

    /**
     * With members excluded, the splash reports only close, the interstitial still fires loaded,
     * shown and closed, and the feed adds no view; idleFor(200) lets posted callbacks run before
     * the check.
     */
    @Test
    fun membersGetNoAdsAndTheCallbacksStillRun() {
        SQAdBridge(activity).apply {
            excludeAdViaMember()
            startColdLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
            startInterstitial(activity, { calls += "loaded" }, { calls += "shown" }, { calls += "closed" })
            startFeed(activity, container)
        }
        idleFor(200)
        assertEquals(listOf("close", "loaded", "shown", "closed"), calls)
        assertEquals(0, container.childCount)
    }

    /**
     * After excludeFromBackground, the next onStart, made while not coming from the background,
     * must leave excludeAllScene false.
     */
    @Test
    fun excludeFromBackgroundSkipsOneForegroundCheck() {
        ReSplashHelper.isFromBack = false
        SQAdBridge(activity).excludeFromBackground()
        ReSplashHelper.onStart(activity)
        assertFalse(ReSplashHelper.excludeAllScene)
    }

    /**
     * idleFor(3100) moves the looper clock past delayed close work. The asserts then expect a cpm
     * report at position 1 and load reports at positions 3 and 1, the latter with eventType 2.
     * Destroying the activity must log "onDestroy: 1".
     */
    @Test
    fun coldSplashShowsClosesAndReports() {
        SQAdManager.init(app, config())
        SQAdBridge(activity).startColdLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil { "show" in calls })
        assertEquals(1, container.childCount)
        idleFor(3100)
        assertTrue(idleUntil { "close" in calls })
        assertEquals(listOf("show", "close"), calls)
        assertTrue(idleUntil { records("/v3/report/reportCpm").any { it["adPosition"] == "1" && it["projectId"] == projectId } })
        assertTrue(idleUntil { records("/v3/report/reportLoadData").any { it["adPosition"] == "3" && it["projectId"] == projectId } })
        assertTrue(records("/v3/report/reportLoadData").any { it["adPosition"] == "1" && it["eventType"] == "2" })
        controller.pause().stop().destroy()
        assertTrue(ShadowLog.getLogs().any { it.msg == "onDestroy: 1" })
    }

    /**
     * With two 20005 load failures, the first wait is capped at 3 s and idleFor(600) runs delayed
     * work. Afterwards firstSplashError is "1" and only close has fired, never show.
     */
    @Test
    fun coldSplashCountsAListedLoadErrorOnlyAfterItsFirstTime() {
        SQAdManager.init(app, config())
        TTAdSdk.failNextLoad(20005, "no fill")
        TTAdSdk.failNextLoad(20005, "no fill")
        SQAdBridge(activity).startColdLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        idleUntil(3000) { "close" in calls }
        idleFor(600)
        assertTrue(idleUntil { "close" in calls })
        assertEquals("1", MMKVUtil.get("firstSplashError"))
        assertEquals(listOf("close"), calls)
    }

    /**
     * Two failures, a load error 500 and a render error 600, against coldSplashAdMax 2 must end in
     * close alone; tickMs 100 advances the clock each round for delayed work.
     */
    @Test
    fun coldSplashCountsOtherLoadErrorsAndRenderFailures() {
        SQAdManager.init(app, config(splash = SplashAdConfig<FragmentActivity>(id = "splash-1", coldSplashAdMax = 2)))
        TTAdSdk.failNextLoad(500, "timeout")
        TTAdSdk.failNextRender(600, "render")
        SQAdBridge(activity).startColdLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil(tickMs = 100) { "close" in calls })
        idleFor(600)
        assertEquals(listOf("close"), calls)
    }

    /**
     * InitializationProvider runs the library's androidx.startup initializers as app start would.
     * Pausing and stopping the host, then moving the clock 4.7 s, makes the next resume count as a
     * return from the background.
     */
    @Test
    fun hotLaunchAfterABackgroundStayAsksForTheSplash() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.welveno.startover_lib.androidx-startup")
        SQAdManager.init(app, config())
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        host.pause().stop()
        idleFor(700)
        idleFor(4000)
        host.start().resume()
        idleFor(100)
        assertTrue(SQAdManager.isReSplash)
        // isFromBack reads true once and false on the next read, so reading it consumes the flag.
        assertTrue(SQAdManager.isFromBack)
        assertFalse(SQAdManager.isFromBack)
        val hostActivity = host.get()
        val box = FrameLayout(hostActivity).also { hostActivity.setContentView(it) }
        SQAdBridge(hostActivity).startHotLaunchSplash(hostActivity, box, { calls += "show" }, { calls += "close" })
        // The hot splash first posts a load report at position -1 with eventType 1, shows after
        // about 400 ms more, and closes after 3.1 s, which clears isReSplash.
        assertTrue(idleUntil { records("/v3/report/reportLoadData").any { it["adPosition"] == "-1" && it["eventType"] == "1" } })
        idleFor(400)
        assertTrue(idleUntil { "show" in calls })
        idleFor(3100)
        assertTrue(idleUntil { "close" in calls })
        assertFalse(SQAdManager.isReSplash)
    }

    /**
     * A load failure on a hot splash must close exactly once, and the extra 100 ms would catch a
     * second close; it must also clear isReSplash.
     */
    @Test
    fun hotLaunchLoadFailureClosesOnce() {
        SQAdManager.init(app, config())
        ReSplashHelper.isReSplash = true
        TTAdSdk.failNextLoad(40000, "no ad")
        SQAdBridge(activity).startHotLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil { "close" in calls })
        idleFor(100)
        assertEquals(listOf("close"), calls)
        assertFalse(ReSplashHelper.isReSplash)
    }

    /**
     * With reSplashActivity configured, a stop, 4 s in the background and a start must launch that
     * activity and set isReSplash; only updateAdConfig is needed, not init.
     */
    @Test
    fun hotLaunchWithASplashScreenConfiguredStartsIt() {
        val splash = SplashAdConfig(id = "splash-1", reSplashActivity = RedPacketRuleActivity::class.java)
        SQAdManager.updateAdConfig(config(splash = splash))
        ReSplashHelper.onStop(activity)
        idleFor(4000)
        ReSplashHelper.onStart(activity)
        assertEquals(RedPacketRuleActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(SQAdManager.isReSplash)
    }

    /**
     * With poolMax 1, prepareVideo's load shows up as a report at position 2 with eventType 1. The
     * load failure queued afterwards must not prevent show and reward, and "invalid" must not
     * fire.
     */
    @Test
    fun rewardVideoRewardsWhenTheRewardArrivesBeforeClose() {
        SQAdManager.init(app, config(reward = SplashAdConfig<FragmentActivity>(id = "reward-1", poolMax = 1)))
        val bridge = SQAdBridge(activity)
        bridge.prepareVideo(activity)
        assertTrue(idleUntil { records("/v3/report/reportLoadData").any { it["adPosition"] == "2" && it["eventType"] == "1" } })
        TTAdSdk.failNextLoad(40000, "no ad")
        bridge.startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
        idleUntil(3000) { "reward" in calls }
        idleFor(300)
        assertTrue(idleUntil { "reward" in calls })
        assertEquals(listOf("show", "reward"), calls)
    }

    /**
     * Without a prepared video, a single load failure reports only invalid.
     */
    @Test
    fun rewardVideoLoadErrorIsInvalid() {
        SQAdManager.init(app, config())
        TTAdSdk.failNextLoad(40000, "no ad")
        SQAdBridge(activity).startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
        assertTrue(idleUntil { "invalid" in calls })
        assertEquals(listOf("invalid"), calls)
    }

    /**
     * While isReSplash is true, nothing fires for 1.5 s of looper time; once it is cleared, the
     * interstitial loads, shows and closes.
     */
    @Test
    fun interstitialLoadsShowsClosesAndWaitsForAReSplash() {
        SQAdManager.init(app, config())
        ReSplashHelper.isReSplash = true
        SQAdBridge(activity).startInterstitial(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
        idleFor(1500)
        assertTrue(calls.isEmpty())
        ReSplashHelper.isReSplash = false
        idleFor(1000)
        assertTrue(idleUntil { "close" in calls })
        assertEquals(listOf("loaded", "show", "close"), calls)
    }

    /**
     * poolMax is a static final read once from the config, so setStaticInt swaps it and finally
     * restores it for later tests. prepareInsert and then showing the pooled ad must give exactly
     * two insertPreload logs.
     */
    @Test
    fun aPooledInterstitialShownIsReplacedByAPreload() {
        val poolMax = setStaticInt(DelegateInterstitialNew::class.java, "poolMax", 1)
        try {
            SQAdManager.init(app, config())
            val bridge = SQAdBridge(activity)
            bridge.prepareInsert(activity)
            idleFor(100)
            bridge.startInterstitial(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
            assertTrue(idleUntil { "close" in calls })
            assertEquals(2, ShadowLog.getLogs().count { it.msg == "xcy-adRequest-insertPreload" })
        } finally {
            setStaticInt(DelegateInterstitialNew::class.java, "poolMax", poolMax)
        }
    }

    /**
     * With reqMax 0 for both delegates, each start only closes, with no loaded or show.
     */
    @Test
    fun interstitialAndFullOverTheRequestLimitClose() {
        val insertMax = setStaticInt(DelegateInterstitialNew::class.java, "reqMax", 0)
        val fullMax = setStaticInt(DelegateFull::class.java, "reqMax", 0)
        try {
            SQAdManager.init(app, config())
            val bridge = SQAdBridge(activity)
            bridge.startInterstitial(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
            bridge.startFull(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
            assertTrue(idleUntil { calls.size == 2 })
            assertEquals(listOf("close", "close"), calls)
        } finally {
            setStaticInt(DelegateInterstitialNew::class.java, "reqMax", insertMax)
            setStaticInt(DelegateFull::class.java, "reqMax", fullMax)
        }
    }

    /**
     * Twenty queued eCPM strings alternate between empty and "n/a", so the loaded ads carry
     * non-numeric eCPMs. Each ad kind must still show and close, in this exact order.
     */
    @Test
    fun adsWithoutANumericEcpmStillShowAndClose() {
        SQAdManager.init(app, config())
        repeat(20) { TTAdSdk.nextAdEcpm(if (it % 2 == 0) "" else "n/a") }
        val bridge = SQAdBridge(activity)
        bridge.startFull(activity, {}, { calls += "full" }, { calls += "full-close" })
        assertTrue(idleUntil { "full-close" in calls })
        bridge.startInterstitial(activity, {}, { calls += "insert" }, { calls += "insert-close" })
        assertTrue(idleUntil { "insert-close" in calls })
        bridge.startRewardVideo(activity, { calls += "video" }, { calls += "invalid" }, { calls += "reward" })
        assertTrue(idleUntil(tickMs = 100) { "reward" in calls })
        bridge.startColdLaunchSplash(activity, container, { calls += "splash" }, { calls += "splash-close" })
        assertTrue(idleUntil(tickMs = 100) { "splash-close" in calls })
        bridge.startFeed(activity, FrameLayout(activity).also { activity.setContentView(it) }, object : FeedAdListener {
            override fun onAdShow() { calls += "feed" }
        })
        assertTrue(idleUntil { "feed" in calls })
        assertEquals(listOf("full", "full-close", "insert", "insert-close", "video", "reward", "splash", "splash-close", "feed"), calls)
    }

    /**
     * A full-screen ad fires loaded, show and close, then sends a cpm report at position 5.
     */
    @Test
    fun fullScreenLoadsShowsAndCloses() {
        SQAdManager.init(app, config())
        val bridge = SQAdBridge(activity)
        bridge.startFull(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil { "close" in calls })
        assertEquals(listOf("loaded", "show", "close"), calls)
        assertTrue(idleUntil { records("/v3/report/reportCpm").any { it["adPosition"] == "5" } })
    }

    /**
     * before counts earlier cpm reports at position 4, so the last check can demand exactly one
     * more from this feed.
     */
    @Test
    fun feedRendersIntoTheContainerReportsOnceAndDislikeClearsIt() {
        SQAdManager.init(app, config())
        var loaded: TTFeedAd? = null
        val before = records("/v3/report/reportCpm").count { it["adPosition"] == "4" }
        SQAdBridge(activity).startFeed(activity, container, object : FeedAdListener {
            override fun onSingleLoaded(ad: TTFeedAd) { calls += "loaded"; loaded = ad }
            override fun onRenderSuccess(adView: View) { calls += "render" }
            override fun onAdShow() { calls += "show" }
            override fun onDislike() { calls += "dislike" }
        })
        assertTrue(idleUntil { "show" in calls })
        assertEquals(1, container.childCount)
        (loaded!!.adView as android.view.ViewGroup).getChildAt(1).performClick()
        // The click on the ad view's second child must have fired onDislike, which empties and
        // hides the container.
        assertEquals(listOf("loaded", "render", "show", "dislike"), calls)
        assertEquals(0, container.childCount)
        assertEquals(View.GONE, container.visibility)
        assertTrue(idleUntil { records("/v3/report/reportCpm").count { it["adPosition"] == "4" } == before + 1 })
        // Destroying the activity must release the feed ad, so its mediation manager is no longer
        // ready.
        controller.pause().stop().destroy()
        assertFalse(loaded!!.mediationManager.isReady)
    }

    /**
     * LogUtil.d builds the log tag from a star, the calling method, its file and line in
     * parentheses, and then the given tag, and logs at DEBUG.
     */
    @Test
    fun logUtilLogsWithTheCallersPlace() {
        LogUtil.d("tag-x", "hello")
        val log = ShadowLog.getLogs().single { it.msg == "hello" }
        assertEquals(Log.DEBUG, log.type)
        assertTrue(log.tag, log.tag.matches(Regex("[★☆]logUtilLogsWithTheCallersPlace\\(AdFlowsTest.kt:\\d+\\) tag-x")))
    }
}
