/*
 * Fetches one feed ad from the server, inflates a three-image layout for it, and downloads each
 * image to a file through Glide on a background thread. It then renders the images and either puts
 * the view in the caller's container or hands it to the listener. Work alternates between threads
 * in a fixed order: the network request runs on IO, inflation on Main, downloads on IO, and
 * rendering on Main. Each switch back to Main first checks that the hosting activity is not
 * finishing. The close button opens a reason dialog, which can lead on to a suggestion dialog;
 * both paths clear the container and report onDislike.
 */
package com.welveno.ad.localfeed

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.welveno.ad.R
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.LocalAdConfig
import com.welveno.ad.config.LocalAdType
import com.welveno.ad.listener.FeedAdListener
import com.welveno.ad.net.FeedBean
import com.welveno.ad.util.AdReportUtil
import com.welveno.ad.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object LocalFeedManager {

    /**
     * Every read and write of feedCount synchronizes on this object.
     */
    @Volatile
    var lock: Any = Object()
    /**
     * Number of loadLocalFeed calls in this process, counted on every call, including calls that
     * later return early.
     */
    private var feedCount: Int = 0
    private fun getFeedCount(): Int {
        synchronized(lock) {
            return feedCount
        }
    }

    private fun incrementCount() {
        synchronized(lock) {
            feedCount++
        }
    }

    /**
     * Returns true only when the view's context is a FragmentActivity that is finishing; a context
     * of any other type returns false, so callers go on using the view.
     */
    fun isOnDestroy(view: View): Boolean {
        val context = view.context
        return context is FragmentActivity && context.isFinishing
    }

    /**
     * Results reach the listener as onAdShow with onRenderSuccess, onLocalSingleLoaded, or
     * onAdLoadedFail, depending on the config check, the downloads and showAfterRender.
     */
    fun loadLocalFeed(activity: FragmentActivity, container: ViewGroup?, listener: FeedAdListener? = null, showAfterRender: Boolean = true) {
        // The count is raised before the config check, so the first call passes 1 to isNeedLoad.
        incrementCount()
        // When the config declines, onAdShow and then onAdLoadedFail are fired in that order, and
        // no request is made.
        if (!LocalAdConfig.isNeedLoad(getFeedCount(), LocalAdType.FEED)) {
            listener?.onAdShow()
            listener?.onAdLoadedFail()
            return
        }
        // A null container returns silently after the count was already raised, with no listener
        // callback.
        if(container == null) return
        var map: HashMap<String, String> = HashMap()
        map["projectId"] = SQAdManager.adConfig.projectId
        map["channel"] = SQAdManager.adConfig.channel
        map["version"] = SQAdManager.adConfig.version
        map["appClient"] = SQAdManager.adConfig.appClient
        // Runs in the activity's lifecycleScope, so the request is cancelled if the activity is
        // destroyed before it completes.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val body = AdReportUtil.api.randomAdFeed(map)
                val feedBean: FeedBean = body.data
                withContext(Dispatchers.Main) {
                    if (isOnDestroy(container)) return@withContext
                    var contentView =
                        LayoutInflater.from(activity).inflate(R.layout.fragment_local_feed,container,false)
                    val iv_1 = contentView.findViewById<ImageView>(R.id.iv_1)
                    val iv_2 = contentView.findViewById<ImageView>(R.id.iv_2)
                    val iv_3 = contentView.findViewById<ImageView>(R.id.iv_3)
                    // Only the bottom image navigates, and only when jumpUrl is non-empty; a tap
                    // elsewhere on the view reports onAdClick instead.
                    iv_3.setOnClickListener {
                        if(!feedBean.jumpUrl.isNullOrEmpty()){
                            JumpHelper.jump(activity,feedBean?.jumpType?:"",feedBean?.jumpUrl?:"")
                        }
                    }
                    val topUrl = feedBean?.topUrl
                    val centerUrl = feedBean?.url
                    val bottomUrl = feedBean?.bottomUrl
                    val iv_close = contentView.findViewById<View>(R.id.iv_close)

                    // Choosing a close reason removes the ad directly; choosing suggestion removes
                    // it only after the suggestion dialog invokes its close callback.
                    iv_close.setOnClickListener {
                        showCloseDialog(activity,{
                            if(!isOnDestroy(container)){
                                container.removeAllViews()
                                listener?.onDislike()
                            }

                        },{
                            showSuggestionDialog(activity) {
                                if(!isOnDestroy(container)){
                                    container.removeAllViews()
                                    listener?.onDislike()
                                }

                            }
                        })
                    }

                    // Downloads run in the process-wide scope, so they continue after the activity
                    // is gone; the isOnDestroy check on Main guards the rendering. The three
                    // downloads run one after another, each in its own try, so a failure leaves
                    // only that file null.
                    ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
                        var topUrlFile:File? = null
                        try {
                            if(topUrl!=null){
                                var futureTarget: FutureTarget<File>? =
                                    Glide.with(iv_1).asFile().load(topUrl).submit()
                                // get() blocks this IO thread until Glide has the file; the target
                                // is cleared once the file reference is held.
                                topUrlFile = futureTarget?.get()
                                Glide.with(iv_1).clear(futureTarget)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        var centerUrlFile:File? = null
                        try {
                            if(centerUrl!=null) {
                                var futureTarget: FutureTarget<File>? =
                                    Glide.with(iv_2).asFile().load(centerUrl).submit()
                                centerUrlFile = futureTarget?.get()
                                Glide.with(iv_2).clear(futureTarget)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        var bottomUrlFile:File? = null
                        try {
                            if(bottomUrl!=null) {
                                var futureTarget: FutureTarget<File>? =
                                    Glide.with(iv_3).asFile().load(bottomUrl).submit()
                                bottomUrlFile = futureTarget?.get()
                                Glide.with(iv_3).clear(futureTarget)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        withContext(Dispatchers.Main) {
                            if (isOnDestroy(container)) return@withContext
                            // Despite its name, this flag is set by any of the three images. For
                            // example, if only the bottom image downloads, the ad is still shown
                            // with the other two slots left empty.
                            var topIsSuccess = false
                            if (!topUrl.isNullOrEmpty() && topUrlFile != null) {
                                // GIFs are detected by URL suffix only; a URL such as x.gif?v=1
                                // takes the plain load branch.
                                if (topUrl.endsWith(".gif")) {
                                    Glide.with(iv_1).asGif().load(topUrlFile).fitCenter().into(iv_1)
                                } else {
                                    Glide.with(iv_1).load(topUrlFile).fitCenter().into(iv_1)
                                }

                                topIsSuccess = true
                            }

                            if (!centerUrl.isNullOrEmpty() && centerUrlFile != null) {
                                if (centerUrl.endsWith(".gif")) {
                                    Glide.with(iv_2).asGif().load(centerUrlFile).fitCenter()
                                        .into(iv_2)
                                } else {
                                    Glide.with(iv_2).load(centerUrlFile).fitCenter().into(iv_2)
                                }

                                topIsSuccess = true
                            }

                            if (!bottomUrl.isNullOrEmpty() && bottomUrlFile != null) {
                                if (bottomUrl.endsWith(".gif")) {
                                    Glide.with(iv_3).asGif().load(bottomUrlFile).fitCenter()
                                        .into(iv_3)
                                } else {
                                    Glide.with(iv_3).load(bottomUrlFile).fitCenter().into(iv_3)
                                }

                                topIsSuccess = true
                            }
                            contentView.setOnClickListener {
                                listener?.onAdClick()
                            }
                            // With showAfterRender, the container's existing views are replaced
                            // and it is made visible; otherwise the caller gets the unattached
                            // view and must place it.
                            if(topIsSuccess ) {
                                if(showAfterRender){
                                    container?.removeAllViews()
                                    container?.addView(contentView)
                                    container?.visibility = View.VISIBLE
                                    listener?.onAdShow()
                                    listener?.onRenderSuccess(contentView)
                                }else{
                                    listener?.onLocalSingleLoaded(contentView)
                                }

                            }else{
                                // Reached when all three images are missing or failed to download.
                                listener?.onAdLoadedFail()
                            }

                        }
                    }

                }
            } catch (e: Exception) {
                // Catches failures of the request and of the Main block above. The process-scope
                // launch is a separate coroutine, so its exceptions do not arrive here.
                LogUtil.e("xcy-load_localFeed-error")
                withContext(Dispatchers.Main) { listener?.onAdLoadedFail() }
            }
        }
    }

    /**
     * All seven reason rows behave the same way: they dismiss the dialog and then call close. The
     * suggestion row dismisses and calls suggestionCallBack instead.
     */
    fun showCloseDialog(
        activity: FragmentActivity,
        close: () -> Unit,
        suggestionCallBack: () -> Unit
    ): Dialog {
        var dialog = Dialog(activity, R.style.FeedCloseDialogStyle)
        var contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_close_feed, null)
        val tv1 = contentView.findViewById<TextView>(R.id.tv1)
        val tv2 = contentView.findViewById<TextView>(R.id.tv2)
        val tv3 = contentView.findViewById<TextView>(R.id.tv3)
        val tv4 = contentView.findViewById<TextView>(R.id.tv4)
        val tv5 = contentView.findViewById<TextView>(R.id.tv5)
        val tv6 = contentView.findViewById<TextView>(R.id.tv6)
        val tv7 = contentView.findViewById<TextView>(R.id.tv7)
        val tvSuggestion = contentView.findViewById<TextView>(R.id.tv_suggestion)
        tv1.setOnClickListener {
            dialog?.dismiss()
            close()
        }
        // These rows delegate through performClick, so any change to tv1's handler applies to all
        // of them.
        tv2.setOnClickListener { tv1.performClick() }
        tv3.setOnClickListener { tv1.performClick() }
        tv4.setOnClickListener { tv1.performClick() }
        tv5.setOnClickListener { tv1.performClick() }
        tv6.setOnClickListener { tv1.performClick() }
        tv7.setOnClickListener { tv1.performClick() }
        tvSuggestion.setOnClickListener {
            dialog?.dismiss()
            suggestionCallBack?.invoke()
        }
        // The content is set before the window attributes are adjusted; the dialog then spans the
        // full width and wraps its height.
        dialog!!.setContentView(contentView)
        val window = dialog!!.window
        if (window != null) {
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        // Cancelling by back press or an outside touch calls neither callback, so the ad stays in
        // place.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
        dialog.show()
        return dialog
    }

    /**
     * Shows a bottom-anchored dialog with a text field. Only submit invokes close; the close icon
     * dismisses the dialog without invoking it.
     */
    fun showSuggestionDialog(activity: FragmentActivity, close: () -> Unit): Dialog {
        var dialog = Dialog(activity, R.style.FeedSuggestionDialogStyle)
        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_other_suggestion, null)
        val ivClose = contentView.findViewById<View>(R.id.iv_close)
        val tvSubmit = contentView.findViewById<View>(R.id.tv_submit)
        val etSuggestion = contentView.findViewById<EditText>(R.id.et)
        val tvTip = contentView.findViewById<TextView>(R.id.tv_tip)
        ivClose.setOnClickListener {
            dialog?.dismiss()
            contentView.viewTreeObserver.removeOnGlobalLayoutListener { close() }
        }
        // The typed text is not read here; submit only dismisses the dialog and calls close.
        tvSubmit.setOnClickListener {
            dialog?.dismiss()
            close()
            contentView.viewTreeObserver.removeOnGlobalLayoutListener { close() }
        }
        etSuggestion.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the characters remaining out of 50, e.g. 12 typed gives "38". The value is not
            // clamped here, so 53 characters would show "-3".
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    tvTip.text = "" + (50 - s.length)
                }
            }

        })
        dialog.setContentView(contentView)
        val window = dialog.window
        if (window != null) {
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
        // Infers the keyboard from the visible frame. For a 2000px screen, r.bottom 1200 gives 800
        // > 300 (15%), so the keyboard is open; r.bottom 1900 gives 100, so it is closed.
        contentView.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private val r = Rect()
            private var wasOpened = false
            override fun onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(r)
                val screenHeight = Resources.getSystem().displayMetrics.heightPixels
                val keypadHeight = screenHeight - r.bottom
                if (keypadHeight > screenHeight * 0.15) {
                    // wasOpened limits the margin update to once per keyboard opening, while the
                    // closed branch resets the margin to 0 on every layout pass.
                    if (!wasOpened) {
                        wasOpened = true
                        adjustLayoutForKeyboard(true, tvTip, keypadHeight)
                    }
                } else {
                    wasOpened = false
                    adjustLayoutForKeyboard(false, tvTip, keypadHeight)
                }
            }
        })
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        return dialog
    }

    /**
     * Raises tvTip above the keyboard by setting its bottom margin, or sets the margin back to 0.
     * The cast requires tvTip's parent to be a RelativeLayout; any other parent throws
     * ClassCastException.
     */
    private fun adjustLayoutForKeyboard(isKeyboardShown: Boolean, textView: TextView, keyboardHeight: Int) {
        if (isKeyboardShown) {
            val layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = keyboardHeight
            textView.layoutParams = layoutParams
        } else {
            val layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin =0
            textView.layoutParams = layoutParams
        }
    }
}
