/*
 * Initialises the ad library once, in Application.onCreate, with fixed example identifiers: a
 * project, channel and app name, a network id, and one slot id for each ad kind (splash, reward,
 * interstitial, full-screen and feed).
 */
package com.welveno.example

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.AdConfig
import com.welveno.ad.config.SplashAdConfig

/** An app that embeds the library: it initialises the ads when it starts. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // init receives this application and an AdConfig whose unset fields keep their defaults,
        // such as oaid null and isCompliant false. Only the reward slot sets poolMax, to 1.
        SQAdManager.init(
            this,
            AdConfig(
                projectId = "1001",
                channel = "example",
                realChannel = "example",
                version = "1.0.0",
                appClient = "android",
                appName = "Example",
                pangolinId = "5000001",
                splash = SplashAdConfig<FragmentActivity>(id = "887000001"),
                reward = SplashAdConfig<FragmentActivity>(id = "950000001", poolMax = 1),
                interstitial = SplashAdConfig<FragmentActivity>(id = "950000002"),
                full = SplashAdConfig<FragmentActivity>(id = "950000003"),
                feed = SplashAdConfig<FragmentActivity>(id = "950000004")
            )
        )
    }
}
