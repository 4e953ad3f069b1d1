/*
 * Initialises the GroMore mediation ad SDK once, in the app's main process, and exposes the ad
 * configuration and withdrawal eligibility checks backed by MMKV storage. init records the
 * register time, stores the config and Application, then takes one of two paths. In compliant mode
 * it only saves the OAID and requests the report plan. Otherwise it builds a TTAdConfig and starts
 * the SDK, re-running the whole setup when startup fails. The withdrawal getters compare
 * thresholds stored in MMKV against CPM figures from AdReportUtil or from per-date keys.
 */
package com.welveno.ad

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment
import com.welveno.ad.config.AdConfig
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.AdUtil
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MMKVUtil
import com.welveno.ad.util.ReSplashHelper
import com.welveno.ad.util.TimeUtil
import com.didichuxing.doraemonkit.util.ProcessUtils

object SQAdManager {
    const val KEY_AD_SWITCH: String= "ad_switch"
    const val KEY_BLACK_AD_SWITCH: String= "black_ad_switch"

    private const val REGISTER_TIME = "ad:register_time"

    internal const val TAG_PREFIX = "SQAd."
    private const val TAG = TAG_PREFIX + "Manager"

    /**
     * Lazy, so it holds the uptime of the first read rather than of object creation; the log line
     * in init reads it if nothing earlier did.
     */
    val appAttachTime by lazy {
        SystemClock.uptimeMillis()
    }

    /**
     * Set only by init in the main process; reading app before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _app: Application
    val app: Application get() = _app

    private val mHandler by lazy { Handler(Looper.getMainLooper()) }


    var isMember = false

    /**
     * The empty string marks "not stored yet": the first call saves the current epoch millis as
     * text, and every later call returns that same saved value.
     */
    fun getRegisterTime(): String {
        var mRegisterTime = MMKVUtil.get(REGISTER_TIME,"") as String
        if (mRegisterTime == ""){
            mRegisterTime = System.currentTimeMillis().toString()
            MMKVUtil.save(REGISTER_TIME,mRegisterTime)
        }
        return mRegisterTime
    }

    fun init(context: Application, adConfig: AdConfig) {
        // Runs before the process check, so even an init call from a secondary process persists
        // the register time.
        getRegisterTime()
        LogUtil.d(TAG, "init enter")

        // Compares package name and process name ignoring case; other processes return here,
        // leaving sAdConfig and _app unset.
        if (!context.packageName.equals(ProcessUtils.getCurrentProcessName(), true)) {
            LogUtil.e(TAG, "init useless in proc ${ProcessUtils.getCurrentProcessName()}")
            return
        }
        sAdConfig = adConfig
        _app = context
        LocalAdConfig.getServiceVideoLoopPlay()
        ReSplashHelper.init()
        // Compliant mode without compliantAdInit skips SDK setup entirely; the same condition
        // makes isShowBlackAd true.
        if (adConfig.isCompliant && !adConfig.compliantAdInit) {
            onOAIDReady(adConfig.oaid)
            return
        }
        LogUtil.d(TAG,"init start($appAttachTime): $adConfig")
        LogUtil.e("xcy-thirdSdk-gromore")
        LogUtil.e("xcy-adParam-appId:${adConfig.pangolinId},splashId:${adConfig.splash.id}," +
                "videoId:${adConfig.reward.id},insertId:${adConfig.interstitial.id},fullId:${adConfig.full.id}" +
                ",feedId:${adConfig.feed.id}")
        initGromore(context,adConfig)
        LogUtil.i(TAG, "init initialized")
    }

    fun initGromore(context: Application,adConfig: AdConfig){
        //聚合SDK用户分群信息配置
        val mediationConfigUserInfoForSegment = MediationConfigUserInfoForSegment()
        mediationConfigUserInfoForSegment.userId = adConfig.inject?.getUserId(context)
        mediationConfigUserInfoForSegment.channel = adConfig.channel
        val ttAdConfig = TTAdConfig.Builder()
            .appId(adConfig.pangolinId)
            .appName(adConfig.appName)
            .debug(false)
            .useMediation(true)
            .directDownloadNetworkType(2, 3, 5, 4, 1, 6)
            .paid(false)
            .titleBarTheme(1)
            .allowShowNotify(true)
            .setMediationConfig(
                MediationConfig.Builder()
                    .setMediationConfigUserInfoForSegment(mediationConfigUserInfoForSegment)
                    .setOpenAdnTest(false)
                    .setPublisherDid(AdUtil.androidId)
                    .setHttps(true)
                    .build()
            )
            .build()
        TTAdSdk.init(context,ttAdConfig)
        // On failure, a fresh initGromore is posted to the main thread with zero delay, repeating
        // both TTAdSdk.init and start with the same arguments.
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {

                LogUtil.e("xcy-gromore-initSuccess")

            }

            override fun fail(code: Int, msg: String) {
                LogUtil.e("xcy-gromore-error:$msg")
                mHandler.postDelayed({
                                         initGromore(context,adConfig)
                                     },0)
            }
        })
    }


    val isReSplash: Boolean get() = ReSplashHelper.isReSplash
    /**
     * Read-and-clear: it returns the current flag and resets it to false, so a second read in a
     * row yields false.
     */
    val isFromBack: Boolean get() = ReSplashHelper.isFromBack.also { ReSplashHelper.isFromBack = false }

    fun onOAIDReady(oaid: String? = null) {
        // A null OAID leaves any previously saved value in place; the report plan is requested
        // either way.
        if (oaid != null) {
            MMKVUtil.save("oaid", oaid)
        }
        AdReportUtil.requestReportPlan()
    }

    /**
     * Holds a default AdConfig until init or updateAdConfig replaces it; updateAdConfig swaps the
     * value without re-running SDK setup.
     */
    private var sAdConfig = AdConfig()
    val adConfig: AdConfig get() = sAdConfig

    fun updateAdConfig(adConfig: AdConfig) {
        sAdConfig = adConfig
    }

    val isShowBlackAd: Boolean get() = adConfig.isBlack || (adConfig.isCompliant && !adConfig.compliantAdInit)

    /**
     * 是否满足提现条件  观看足够的视频广告
     */
    val accessDailyWithdraw: Boolean
        get() {
            // Requires the guideWithdraw flag. Because the threshold defaults to 0, a set flag
            // with no stored threshold passes whenever today's CPM is zero or more.
            if (MMKVUtil.get("guideWithdraw", false) as Boolean) {
                val needTodayCpm = MMKVUtil.get("withdrawNeedTodayCpm", 0) as Int
                val todayCpm = AdReportUtil.calculateTodayCpm()
                if (todayCpm >= needTodayCpm) {
                    return true
                }
            }
            return false
        }

    /**
     * 是否满足展示提示弹窗条件   观看足够的视频广告
     */
    val accessGuideWithdraw: Boolean
        get() {
            if (MMKVUtil.get("guideWithdraw", false) as Boolean) {
                val needTotalCpm = MMKVUtil.get("guideWithdrawNeedTotalCpm", 0) as Int
                val totalCpm = AdReportUtil.getTotalCpm()
                if (totalCpm >= needTotalCpm) {
                    return true
                }
            }
            return false
        }

    val accessShowDailyWithdraw: Boolean
        get() {
            // Reads yesterday's CPM from the "cpmDate:<date>" key and needs it strictly above the
            // threshold, unlike the >= checks above. When neither key is stored, 0 > 0 gives
            // false.
            val date = TimeUtil.yesterdayLocalDate
            val todayCpm = MMKVUtil.get("cpmDate:$date", 0) as Int
            val needTotalCpm = MMKVUtil.get("showWithdrawNeedYesterdayCpm", 0) as Int
            if (todayCpm > needTotalCpm) {
                return true
            }
            return false
        }

    //看视频数量
    val dailyWithdrawVideoCounts: Int
        get() {
            // Falls back to 3 videos when no value is stored; the countdown getters below fall
            // back to 480.
            return MMKVUtil.get("withdrawLookVideoNum", 3) as Int
        }
    //倒计时
    val dailyWithdrawVideoTimeGap: Int
        get() {
            return MMKVUtil.get("withdrawCountDown", 480) as Int
        }
    //首次看视频个数
    val firstWithdrawVideoCounts: Int
        get() {
            return MMKVUtil.get("firstWithdrawLookVideoNum", 3) as Int
        }
    //首次观看视频时间
    val firstWithdrawVideoTimeGap: Int
        get() {
            return MMKVUtil.get("firstWithdrawCountDown", 480) as Int
        }
}
