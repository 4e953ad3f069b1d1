/*
 * Subclasses WebView with four constructors that mirror the superclass forms, and each one hands
 * its context through keepContext before calling super.
 */
package com.welveno.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import androidx.annotation.RequiresApi

class FixedWebView : WebView {

    constructor(context: Context) : super(keepContext(context))

    constructor(context: Context, attrs: AttributeSet) : super(keepContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        keepContext(context),
        attrs,
        defStyleAttr
    )

    /**
     * Callers may use this form only on Lollipop or later, as the RequiresApi mark declares.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(keepContext(context), attrs, defStyleAttr, defStyleRes)

    /**
     * keepContext lives in the companion so it can run inside super-constructor arguments, before
     * any instance exists.
     */
    companion object {
        // Passes the context through unchanged
        private fun keepContext(context: Context): Context {
            return context
        }
    }
}
