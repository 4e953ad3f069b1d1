/*
 * Drives the local ad flows under Robolectric against the shared stub server, whose request
 * records the tests read back. It covers splash, interstitial, feed and reward video through
 * SQAdBridge, plus LocalFeedManager, LocalAdConfig's loop patterns and JumpHelper's landing jumps.
 * Before each test, setUp configures channel c5 with membership off, stores "111111" under every
 * loop-play key, and hosts an empty FrameLayout in a MainActivity for splash and feed views. A
 * test calls an entry point, pumps the looper with idleUntil until a callback name lands in calls,
 * then checks the ordered names, the container, dialogs and recorded intents. Robolectric only
 * records started screens, so tests build them from nextStarted themselves.
 */
package com.welveno.ad

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welveno.ad.activity.AdWebViewActivity
import com.welveno.ad.activity.RewardVideoActivity
import com.welveno.ad.config.AdConfig
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.config.LocalAdType
import com.welveno.ad.insert.LocalInsertAdActivity
import com.welveno.ad.listener.FeedAdListener
import com.welveno.ad.localfeed.JumpHelper
import com.welveno.ad.localfeed.LocalFeedManager
import com.welveno.ad.util.MMKVUtil
import com.welveno.bindUtils
import com.welveno.deadUrl
import com.welveno.sendingTo
import com.welveno.idleFor
import com.welveno.idleUntil
import com.welveno.server
import com.welveno.startover_lib.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class LocalAdsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity
    private lateinit var container: FrameLayout
    /**
     * A new bridge over the fresh activity for each test; the splash, interstitial, feed and
     * reward calls go through it.
     */
    private lateinit var bridge: SQAdBridge
    /**
     * Callback names in arrival order; assertions compare whole lists, so an extra, missing or
     * reordered callback fails the test.
     */
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        // Bare read of server ahead of the other setup steps; tests later read its records and
        // baseUrl.
        server
        bindUtils(app)
        SQAdManager.isMember = false
        // Channel c5 is the value the splash test expects to find in the server's splash request.
        SQAdManager.updateAdConfig(AdConfig(projectId = "p5", channel = "c5", version = "2.0", appClient = "android", isBlack = true))
        // An all-ones pattern lets every request position load; tests that need a skip overwrite
        // one key with "000000".
        for (key in listOf("splashLoopPlay", "insertLoopPlay", "feedLoopPlay", "videoLoopPlay")) MMKVUtil.save(key, "111111")
        // The served video never finishes preparing here, so the player neither fails nor plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, -1) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The container becomes the whole content view, so its childCount counts only ad views.
        container = FrameLayout(activity)
        activity.setContentView(container)
        bridge = SQAdBridge(activity)
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call consumes one
     * start and gives null once none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun localSplashShowsTheServedAdAndClosesOnSkip() {
        // Cold-launch splash: show must arrive, the splash request must carry channel c5, and one
        // view must sit in the container.
        bridge.startColdLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil { "show" in calls })
        assertEquals("c5", server.records("/app/ad/randomAdSplash").last()["channel"])
        assertEquals(1, container.childCount)
        // No idling after the skip click: close and the view's removal happen within the click
        // itself.
        container.findViewById<View>(com.welveno.ad.R.id.tv_skip).performClick()
        assertEquals(listOf("show", "close"), calls)
        assertEquals(0, container.childCount)
    }

    @Test
    fun localSplashSkippedByThePatternStillCloses() {
        // With the splash pattern all zeros the hot splash does not call show; close comes
        // straight away, with no idling.
        MMKVUtil.save("splashLoopPlay", "000000")
        bridge.startHotLaunchSplash(activity, container, { calls += "show" }, { calls += "close" })
        assertEquals(listOf("close"), calls)
    }

    @Test
    fun localInterstitialOpensItsScreenAndCallsCloseWhenClosed() {
        // The interstitial reports loaded and show, and its screen intent carries an img_url under
        // the server's /files/insert_ path.
        bridge.startInterstitial(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
        assertTrue(idleUntil { "show" in calls })
        val intent = nextStarted()!!
        assertEquals(LocalInsertAdActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("img_url")!!.startsWith(server.baseUrl() + "/files/insert_"))
        // The recorded intent is launched by hand, since Robolectric only records starts.
        val screen = Robolectric.buildActivity(LocalInsertAdActivity::class.java, intent).setup()
        screen.get().findViewById<View>(com.welveno.ad.R.id.iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        // Close is checked only after teardown, so the list holds whether close fires on the click
        // or later in the lifecycle.
        screen.pause().stop().destroy()
        assertEquals(listOf("loaded", "show", "close"), calls)
        // A zeroed insert pattern makes the next interstitial report close alone, with no loaded
        // or show, before any idling.
        MMKVUtil.save("insertLoopPlay", "000000")
        bridge.startInterstitial(activity, { calls += "loaded" }, { calls += "show" }, { calls += "close" })
        assertEquals(listOf("loaded", "show", "close", "close"), calls)
    }

    @Test
    fun localFeedShowsItsImagesAndEveryCloseReasonRemovesIt() {
        bridge.startFeed(activity, container, object : FeedAdListener {
            override fun onAdShow() { calls += "show" }
            override fun onRenderSuccess(adView: View) { calls += "render" }
            override fun onAdLoadedFail() { calls += "fail" }
            override fun onDislike() { calls += "dislike" }
        })
        // Feed rendering gets a 20000 ms limit; show is expected before render, with one view in
        // the container.
        assertTrue(idleUntil(20000) { "render" in calls })
        assertEquals(listOf("show", "render"), calls)
        assertEquals(1, container.childCount)
        // The close icon opens a dialog; its tv5 choice dismisses it, removes the feed view and
        // ends the callbacks with dislike.
        container.findViewById<View>(com.welveno.ad.R.id.iv_close).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(com.welveno.ad.R.id.tv5).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, container.childCount)
        assertEquals("dislike", calls.last())
    }

    @Test
    fun localFeedSkippedByThePatternFails() {
        // Called on LocalFeedManager directly: with a zeroed feed pattern, show is still reported
        // before fail, synchronously.
        MMKVUtil.save("feedLoopPlay", "000000")
        LocalFeedManager.loadLocalFeed(activity, container, object : FeedAdListener {
            override fun onAdShow() { calls += "show" }
            override fun onAdLoadedFail() { calls += "fail" }
        })
        assertEquals(listOf("show", "fail"), calls)
    }

    @Test
    fun suggestionDialogCountsTheCharactersLeft() {
        // Twelve characters typed leave 38 in the tip, so the limit is 50; submit calls close and
        // dismisses the dialog.
        val dialog = LocalFeedManager.showSuggestionDialog(activity) { calls += "close" }
        dialog.findViewById<EditText>(com.welveno.ad.R.id.et).setText("twelve chars")
        assertEquals("38", dialog.findViewById<TextView>(com.welveno.ad.R.id.tv_tip).text.toString())
        dialog.findViewById<View>(com.welveno.ad.R.id.tv_submit).performClick()
        assertEquals(listOf("close"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun localRewardVideoGiveUpIsInvalid() {
        // The test waits for the screen's video request before closing; closing early brings a
        // confirm dialog whose give-up button reports invalid alone and finishes the screen.
        bridge.startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
        val intent = nextStarted()!!
        assertEquals(RewardVideoActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup().get()
        assertTrue(idleUntil { server.records("/app/ad/randomAdVideo").isNotEmpty() })
        screen.findViewById<View>(com.welveno.ad.R.id.iv_close).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("观看视频10s后即可获得奖励", confirm.findViewById<TextView>(com.welveno.ad.R.id.tv_tip).text.toString())
        confirm.findViewById<View>(com.welveno.ad.R.id.tv_give_up).performClick()
        assertEquals(listOf("invalid"), calls)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun localRewardVideoClosesInvalidWhenItGetsNoVideo() {
        // A second server whose ads.json holds one video entry without a usable videoUrl; together
        // with the dead URL it covers both ways of getting no video.
        val ads = Files.createTempDirectory("ads")
        Files.write(ads.resolve("ads.json"), "{\"video\": [{\"videoUrl\": \"\"}]}".toByteArray())
        val noVideo = StubServer.start(ads, StubServer.DATA.resolve("settings.properties"))
        for (base in listOf(deadUrl(), noVideo.baseUrl())) {
            // Each round starts the video through the bridge, then builds the recorded screen
            // inside sendingTo for that base; both rounds must finish the screen and report
            // invalid once.
            bridge.startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
            val intent = nextStarted()!!
            sendingTo(base) {
                val screen = Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup().get()
                assertTrue(idleUntil { screen.isFinishing })
            }
        }
        noVideo.stop()
        assertEquals(listOf("invalid", "invalid"), calls)
    }

    @Test
    fun localInterstitialAndFeedThatCannotLoadTellTheCallerOnTheMainThread() {
        val main = Looper.getMainLooper()
        sendingTo(deadUrl()) {
            // Each callback tags itself "off main" when not on the main looper, so a wrong thread
            // shows up in the final set.
            bridge.startInterstitial(activity, {}, {}, { calls += if (Looper.myLooper() == main) "close" else "close off main" })
            LocalFeedManager.loadLocalFeed(activity, container, object : FeedAdListener {
                override fun onAdLoadedFail() { calls += if (Looper.myLooper() == main) "fail" else "fail off main" }
            })
            // The two callbacks may arrive in either order, hence the count here and the set
            // comparison below.
            assertTrue(idleUntil { calls.size == 2 })
        }
        assertEquals(setOf("close", "fail"), calls.toSet())
    }

    @Test
    fun localRewardVideoRewardsWhenClosedAfterTheCountdown() {
        bridge.startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
        // Drops the bridge's own start; the screen is built from a second start with countdownTime
        // = 1.
        nextStarted()
        RewardVideoActivity.startActivity(activity, countdownTime = 1)
        val screen = Robolectric.buildActivity(RewardVideoActivity::class.java, nextStarted()).setup().get()
        // The countdown is started by hand; the test waits for show, for the timer text to appear,
        // then for it to clear with ll gone before closing, which must give show then reward,
        // without invalid, and finish.
        screen.startCountDownCoroutines()
        assertTrue(idleUntil { "show" in calls })
        val time = screen.findViewById<TextView>(com.welveno.ad.R.id.tv_reward_time)
        assertTrue(idleUntil { time.text.isNotEmpty() })
        assertTrue(idleUntil { time.text.isEmpty() && screen.findViewById<View>(com.welveno.ad.R.id.ll).visibility == View.GONE })
        screen.findViewById<View>(com.welveno.ad.R.id.iv_close).performClick()
        assertEquals(listOf("show", "reward"), calls)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun localRewardVideoWithoutNetworkRewardsAtOnce() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network: reward is reported at once, with no show and no screen started.
        shadowOf(cm).setActiveNetworkInfo(null)
        bridge.startRewardVideo(activity, { calls += "show" }, { calls += "invalid" }, { calls += "reward" })
        assertEquals(listOf("reward"), calls)
        assertNull(nextStarted())
    }

    @Test
    fun loopPatternCyclesAndIsFetchedOnlyWhileAPatternIsMissing() {
        MMKVUtil.save("videoLoopPlay", "101001")
        // "101001" is read by position: 1 to 6 map to its six characters, and 7 wraps to the
        // first, giving true again.
        val shown = (1..7).map { LocalAdConfig.isNeedLoad(it, LocalAdType.VIDEO) }
        assertEquals(listOf(true, false, true, false, false, true, true), shown)
        // Counts play-config requests before asking for the video pattern; with a pattern stored,
        // no new request arrives within 100 ms.
        val asked = server.records("/app/ad/getShuquAdPlayConfig").size
        LocalAdConfig.getServiceVideoLoopPlay()
        idleFor(100)
        assertEquals(asked, server.records("/app/ad/getShuquAdPlayConfig").size)
    }

    @Test
    fun landingPageTakesThePageTitleWalksBackAndLetsOnlyPayLinksOut() {
        JumpHelper.jump(activity, "1", "http://landing.example/page")
        val intent = nextStarted()!!
        val screen = Robolectric.buildActivity(AdWebViewActivity::class.java, intent).setup().get()
        val web = screen.findViewById<WebView>(com.welveno.ad.R.id.fixedWebView)
        assertEquals("http://landing.example/page", shadowOf(web).lastLoadedUrl)
        // A real page title is shown; a title equal to the page URL is shown as empty.
        web.webChromeClient!!.onReceivedTitle(web, "活动页")
        val title = screen.findViewById<TextView>(com.welveno.ad.R.id.tv_sgad_title)
        assertEquals("活动页", title.text.toString())
        web.webChromeClient!!.onReceivedTitle(web, "http://landing.example/page")
        assertEquals("", title.text.toString())
        // Other http links are consumed without starting anything; the pay-scheme link is started
        // with the link as its data.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "http://other.example/"))
        assertNull(nextStarted())
        web.webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1")
        assertEquals("weixin://wap/pay?prepayid=1", nextStarted()!!.data.toString())
        // With checkActivities on, Robolectric throws when no activity resolves an intent; the
        // second pay link must still be consumed without throwing.
        shadowOf(app).checkActivities(true)
        idleFor(600)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"))
        // Back walks the WebView history while it can go back and finishes the screen once it
        // cannot.
        shadowOf(web).setCanGoBack(true)
        screen.findViewById<View>(com.welveno.ad.R.id.iv_sgad_back).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(screen.isFinishing)
        shadowOf(web).setCanGoBack(false)
        screen.findViewById<View>(com.welveno.ad.R.id.iv_sgad_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun marketAndQuickAppJumpsOpenTheirIntents() {
        // Type "2" builds a market details URI, type "3" a hap URI, and an unknown type starts
        // nothing.
        JumpHelper.jump(activity, "2", "com.example.game")
        assertEquals("market://details?id=com.example.game", nextStarted()!!.data.toString())
        JumpHelper.jump(activity, "3", "com.example.quick")
        assertEquals("hap://app/com.example.quick", nextStarted()!!.data.toString())
        JumpHelper.jump(activity, "9", "x")
        assertNull(nextStarted())
        // With unresolvable intents now rejected, the quick-app jump starts nothing and does not
        // throw.
        shadowOf(app).checkActivities(true)
        JumpHelper.jump(activity, "3", "com.example.quick")
        assertNull(nextStarted())
    }
}
