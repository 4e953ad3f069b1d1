/*
 * Checks reward-video helpers one at a time: FixedWebView inflated from layout_webview_ad,
 * countDownCoroutines on an activity's lifecycleScope, String.toColor's fallbacks, and
 * BaseViewModel creating its repository from its type argument, for which Repo and RepoModel are
 * the type pair.
 */
package com.welveno.ad

import android.graphics.Color
import android.view.LayoutInflater
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.welveno.ad.rewardvideo.BaseViewModel
import com.welveno.ad.rewardvideo.countDownCoroutines
import com.welveno.ad.rewardvideo.toColor
import com.welveno.idleUntil
import com.welveno.startover_lib.MainActivity
import com.welveno.startover_lib.net.BaseRepository
import com.welveno.view.FixedWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class Repo : BaseRepository
class RepoModel : BaseViewModel<Repo>()

@RunWith(RobolectricTestRunner::class)
class RewardVideoHelpersTest {
    @Test
    fun fixedWebViewInflatesFromTheLandingLayoutAndLoads() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.layout_webview_ad, null)
        val web = root.findViewById<WebView>(R.id.fixedWebView)
        assertTrue(web is FixedWebView)
        web.loadUrl("http://landing.example/")
        assertEquals("http://landing.example/", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun countDownTicksToZeroAndFinishesOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ticks = mutableListOf<Int>()
        var finished = 0
        // Counting down from 2 reports 2, 1 and 0, three ticks including zero, then finish.
        countDownCoroutines(2, { ticks += it }, { finished++ }, activity.lifecycleScope)
        assertTrue(idleUntil { finished > 0 })
        // Idles the full 300 ms so a late tick or a second finish would reach the assertions.
        idleUntil(300) { false }
        assertEquals(listOf(2, 1, 0), ticks)
        assertEquals(1, finished)
    }

    @Test
    fun colorsFallBackOnBadInputAndRepositoriesComeFromTheTypeArgument() {
        assertEquals(Color.RED, "#FF0000".toColor())
        // Bad input returns the given fallback; with none given, an empty string comes back as
        // Color.WHITE.
        assertEquals(Color.BLUE, "red1".toColor(Color.BLUE))
        assertEquals(Color.WHITE, "".toColor())
        // The repository is built from Repo, the type argument of RepoModel.
        assertTrue(RepoModel().repository is Repo)
    }
}
