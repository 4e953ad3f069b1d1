package com.welveno.ad.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object MarketHelper {
    /**
     * Opens the app market on url: a url with a scheme as it is, otherwise a package name as
     * market://details?id=url.
     */
    fun open(context: Context, url: String) {
        val uri = if (url.contains("://")) url else "market://details?id=$url"
        // NEW_TASK lets a context that is not an activity start the market.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the uri, the failure is logged and nothing opens.
            LogUtil.e("xcy-market-not-found:$uri")
        }
    }
}
