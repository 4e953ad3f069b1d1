/*
 * Shows a URL in an in-app WebView under a title bar with back and close buttons. Callers use the
 * companion startActivity, which stores the URL in the intent. LocalBaseActivity.onCreate then
 * inflates the layout and calls initView, which reads the URL, wires the buttons, applies
 * setWebViewSetting and loads the page. The WebChromeClient feeds page titles back through
 * setTitle, and the WebViewClient decides link handling, passing weixin pay URLs to another app.
 * onDestroy clears and destroys the WebView and drops the reference.
 */
package com.welveno.ad.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.welveno.ad.R
import com.welveno.ad.rewardvideo.BaseViewModel
import com.welveno.ad.util.LogUtil
import com.gyf.immersionbar.ImmersionBar

class AdWebViewActivity : LocalBaseActivity<BaseViewModel<*>>() {

    companion object {
        /**
         * Extra key shared by startActivity, which writes the URL, and initView, which reads it
         * back.
         */
        private const val INTENT_KEY = "url"

        fun startActivity(
            context: Context,
            url: String,
            isDark: Boolean? = false
        ) {
            val intent = Intent(context, AdWebViewActivity::class.java)
            intent.putExtra(INTENT_KEY, url)
            context.startActivity(intent)
        }
    }


    private var url: String? = null
    private var webView: WebView? = null
    private var ivClose:ImageView ?= null
    private var gobackBtn: ImageView? = null
    private var mTitleView:TextView? = null

    private fun setTitle(title: String) {
        mTitleView!!.text = if (TextUtils.isEmpty(title) || title.startsWith("http") || title.startsWith("www.")) {
            ""
        } else {
            title
        }
    }

    private fun setWebViewSetting(webView: WebView) {
        webView.requestFocusFromTouch()
        webView.settings?.apply {
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = false
            // Pages are always fetched from the network rather than the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            allowFileAccess = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling stops loading of any page whose certificate check fails, with no
                // prompt to the user.
                handler?.cancel()

            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(url)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // A missing handler app is only logged, and the current page stays as it
                        // is.
                        LogUtil.e("xcy-pay-not-found")
                    }
                }
                // Returning true for every URL means the WebView never follows a link itself. Only
                // weixin pay links lead anywhere, through the activity launch above.
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // This runs whenever the page reports a title. mTitleView must already be bound by
                // initView, because setTitle dereferences it with !!.
                setTitle(title)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_webview_ad
    }

    override fun initView() {
        ImmersionBar.with(this)
                .titleBar(findViewById<View>(R.id.rl))
                .statusBarDarkFont(true)
                .init()

        webView = findViewById(R.id.fixedWebView)
        try {
            url = intent.getStringExtra(INTENT_KEY)
        } catch (e: Exception) {}
        // Lets pages loaded here set and send cookies for other domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView?.settings?.safeBrowsingEnabled = false
        }
        ivClose = findViewById(R.id.iv_web_close)
        ivClose?.setOnClickListener {
            finish()

        }
        gobackBtn = findViewById(R.id.iv_sgad_back)
        mTitleView = findViewById(R.id.tv_sgad_title)
        // Back walks the WebView history first and closes the screen only when there is no earlier
        // page.
        gobackBtn?.setOnClickListener {
            webView?.let {
                if (it.canGoBack()) {
                    it.goBack()
                }else {
                    finish()
                }
            }
        }

        webView?.run {
            // Settings and clients are applied before the first load, so the title and link
            // handling cover the initial page too.
            setWebViewSetting(this)
            loadUrl(this@AdWebViewActivity.url!!)
        }
    }

    override fun initDataObserver() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache and history are cleared before destroy. The field is then nulled, so the back
        // listener's webView?.let does nothing afterwards.
        webView?.clearCache(true)
        webView?.clearHistory()
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
    }
}
