/*
 * Converts between dp and pixels using the context's display density, and reads the screen size in
 * pixels. Both conversions round half up by adding 0.5 before truncating: 10 dp at density 2.75
 * gives 27.5 + 0.5, which is 28 px.
 */
package com.welveno.ad.util

import android.content.Context
import android.view.View
import android.view.ViewGroup

object UIUtils {
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun px2dip(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * 1080 px at density 3 gives 360 dp.
     */
    fun getScreenWidthDp(context: Context): Int = px2dip(context, getScreenWidthInPx(context))

    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
