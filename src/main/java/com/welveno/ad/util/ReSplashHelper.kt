/*
 * Decides whether to show a splash screen again when the whole app returns to the foreground, by
 * observing process-wide start and stop events once init has registered it. onStop records when
 * the app left the foreground. onStart then skips several cases in turn: a one-shot exclusion, no
 * top activity, a splash activity already on top, or a member user. After those checks,
 * shouldShowSplash compares the time spent in the background with the configured limit. When it
 * passes, either isReSplash is flagged for an in-place splash, or the separate reSplashActivity is
 * started.
 */
package com.welveno.ad.util

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.welveno.ad.SQAdManager
import com.didichuxing.doraemonkit.util.ActivityUtils
import com.didichuxing.doraemonkit.util.Utils

internal object ReSplashHelper: DefaultLifecycleObserver {

    private const val TAG = "SQAd.ReSplash"

    /**
     * Counts only onStart calls that get past every early return; the first such call leaves
     * splashBreakBack untouched.
     */
    private var frontCounts = 0

    /**
     * Reset in onStop, so the splash activity is launched at most once per foreground period.
     */
    private var launchCounts = 0

    var isFromBack = false

    /**
     * Zero means no background period is pending; it is cleared whenever a re-splash is triggered,
     * so one background stay triggers at most once.
     */
    private var goToBackgroundTimestamp: Long = 0

    var isReSplash = false

    /**
     * 每次进入应用 ，判断是否为从后台切换进来所触发的
     */
    private fun fromBackground()  = goToBackgroundTimestamp > 0

    override fun onStart(owner: LifecycleOwner) {
        //排除当前场景，仅生效一次
        if (excludeAllScene) {
            // Cleared here so the exclusion swallows exactly one start; onStop also skips
            // recording the timestamp while it is true.
            excludeAllScene = false
            return
        }
        // 是否为开屏页
        if (ActivityUtils.getTopActivity() == null) {
            return
        }
        val className = ActivityUtils.getTopActivity().componentName.className
        SQAdManager.adConfig.splash.run {
            //当前就是开屏页则什么都不用做
            if (className == reSplashActivity?.name || className == coldSplashActivity?.name) {
                return
            }
        }

        // 存在会员则不展示
        if (SQAdManager.isMember) return
        // Only ever set to true inside this object; nothing here resets it.
        if (fromBackground()) {
            // 从后台切回到前台
            isFromBack = true
        }
        if (shouldShowSplash()) {
            if (SQAdManager.adConfig.splash.reSplashActivity == null) {
                //开屏页为侵入式
                goToBackgroundTimestamp = 0
                isReSplash = true
            } else {
                var context: ContextWrapper? = ActivityUtils.getTopActivity()
                if (context == null) {
                    context = Utils.getApp()
                }
                val isActivity = context is Activity
                LogUtil.w(TAG, "onAppForeground shouldShowSplash :$isActivity")
                launchCounts++
                if (launchCounts == 1) {
                    //开屏页为独立类型，意味着需要跳转
                    //重置后台时间戳，留作下次判断
                    goToBackgroundTimestamp = 0
                    isReSplash = true
                    val intent =
                            Intent(
                                    context,
                                    SQAdManager.adConfig.splash.reSplashActivity
                            )
                    //来自非Activity不能直接起，需要添加此标记
                    if (!isActivity) {
                        // A non-Activity context needs this flag, or startActivity throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                    if (isActivity) {
                        (context as Activity?)!!.overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out
                        )
                    }
                }
            }
        }
        // Set on every later start that passes the early returns, because frontCounts only grows
        // below them.
        if (frontCounts > 0) {
            //非首次回到前台
            splashBreakBack = true
        }
        frontCounts += 1
    }

    override fun onStop(owner: LifecycleOwner) {
        launchCounts = 0
        if (!excludeAllScene) {
            //记录应用进入后台的时间戳，回到前台时作为判断条件
            goToBackgroundTimestamp = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 是否是回前台广告展示的节点
     * @return Boolean
     */
    private fun shouldShowSplash(): Boolean {
        // An empty splash ad id disables the re-splash entirely.
        if (SQAdManager.adConfig.splash.id.isEmpty()) return false
        //未曾进入后台
        if (goToBackgroundTimestamp == 0L) return false
        // Both sides use elapsedRealtime milliseconds. For example, with a limit of 30000, leaving
        // at 100000 and returning at 135000 gives 35000, so it returns true; returning at 120000
        // gives 20000, so it returns false.
        val isClickBackground =
            SystemClock.elapsedRealtime() - goToBackgroundTimestamp >= SQAdManager.adConfig.splash.reSplashTimeLimit
        return if (isClickBackground) {
            true
        } else {
            //后台停留时间未达到限制
            false
        }
    }

    fun init() {
        // Must run before any start or stop events can reach this object.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * 在特定场景下不显示回前台开屏
     */
    var excludeAllScene: Boolean = false
    /**
     * 非首次回到前台时置为true
     */
    var splashBreakBack = false
}
