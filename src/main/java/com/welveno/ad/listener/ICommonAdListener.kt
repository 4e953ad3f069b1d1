/*
 * Hooks shared by the feed, interstitial, rewarded and splash listeners, all with empty defaults.
 */
package com.welveno.ad.listener

interface ICommonAdListener {

    fun onRequestExceedLimit(currentCount: Int) {}

    fun onBeforeAdRequest(currentCount: Int) {}

    fun onAdPeekFromPool() {}
}
