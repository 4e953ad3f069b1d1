package com.welveno.ad.config

import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * The host app's ad settings. Every value has a default, so AdConfig() is the config in force
 * before SQAdManager.init or updateAdConfig runs.
 */
data class AdConfig(
    val projectId: String = "",
    val channel: String = "",
    val realChannel: String = "",
    val version: String = "",
    val appClient: String = "",
    val appName: String = "",
    val pangolinId: String = "",
    val oaid: String? = null,
    val isCompliant: Boolean = false,
    val compliantAdInit: Boolean = false,
    val isBlack: Boolean = false,
    /** Number of loaded cold-launch splashes after which the other ad kinds are preloaded. */
    val preloadTime: Int = 1,
    val inject: AdInject? = null,
    val splash: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(),
    val reward: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(),
    val interstitial: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(),
    val full: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>(),
    val feed: SplashAdConfig<*> = SplashAdConfig<FragmentActivity>()
)

/** Values the host app supplies on demand. */
interface AdInject {
    /**
     * A null return means the host has no user id to give.
     */
    fun getUserId(context: Context): String?
}
