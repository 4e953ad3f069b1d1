/*
 * Holds splash ad settings: request and pool limits, cold-start ad cap, splash activity classes
 * and a warm-start time limit.
 */
package com.welveno.ad.config

import androidx.fragment.app.FragmentActivity

data class SplashAdConfig<T: FragmentActivity>(
    val id: String = "",
    val reqMax: Int = 1,
    val poolMax: Int = 0,
    val coldSplashAdMax: Int = 1,
    val reSplashActivity: Class<T>? = null,
    val coldSplashActivity: Class<*>? = null,
    /**
     * 热启动时间限制
     */
    val reSplashTimeLimit: Long = 3500
)
