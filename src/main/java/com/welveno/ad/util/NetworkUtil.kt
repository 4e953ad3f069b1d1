/*
 * Reports whether the active network is connected, through the deprecated activeNetworkInfo. It
 * returns false when the service or an active network is missing.
 */
package com.welveno.ad.util

import android.content.Context
import android.net.ConnectivityManager
import com.blankj.utilcode.util.Utils

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
