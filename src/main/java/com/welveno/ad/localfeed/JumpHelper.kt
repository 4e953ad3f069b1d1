/*
 * Sends a tap on a feed ad to where it should go. The type code picks one of three targets: an
 * in-app web page, an app market page, or a quick-app link built from the URL.
 */
package com.welveno.ad.localfeed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.welveno.ad.activity.AdWebViewActivity
import com.welveno.ad.util.LogUtil
import com.welveno.ad.util.MarketHelper

/**
 * 信息流广告 落地页和应用市场跳转
 * */
internal object JumpHelper {
    fun jump(context: Context, jumpType: String, jumpUrl: String) {
        // Any type other than "1", "2" or "3" matches no branch, so the call does nothing.
        when (jumpType) {
            "1" ->//跳转落地页
            {
                AdWebViewActivity.startActivity(context,jumpUrl)
            }
            "2" -> //应用市场跳转
                MarketHelper.open(context,jumpUrl)
            "3" -> {
                val scheme = "hap://app/${jumpUrl}"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(scheme)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogUtil.e("xcy-quickapp-not-found:$scheme")
                }
            }
        }
    }
}
