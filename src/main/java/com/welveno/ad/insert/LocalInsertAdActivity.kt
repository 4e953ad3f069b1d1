/*
 * Shows a self-served interstitial. launch packs an InsertBean's image url, jump type and jump url
 * into the intent. The activity loads the image with Glide, sends a tap on it to JumpHelper, and
 * finishes on the close button. The close handler lives in the companion and is shared by every
 * instance, so it must be set before the screen that should report it finishes.
 */
package com.welveno.ad.insert

import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.welveno.ad.R
import com.welveno.ad.activity.LocalBaseActivity
import com.welveno.ad.localfeed.JumpHelper
import com.welveno.ad.net.InsertBean
import com.welveno.ad.rewardvideo.BaseViewModel

/**
 * The self-served interstitial of black-ad mode. The stored close handler runs once, when the
 * screen is closed.
 */
class LocalInsertAdActivity : LocalBaseActivity<BaseViewModel<*>>() {

    companion object {
        private const val IMG_URL = "img_url"
        private const val JUMP_TYPE = "jump_type"
        private const val JUMP_URL = "jump_url"

        /**
         * Only one handler is held; a second setOnAdClose replaces the first.
         */
        private var onAdClose: (() -> Unit)? = null

        fun setOnAdClose(onClose: () -> Unit) {
            onAdClose = onClose
        }

        fun launch(activity: FragmentActivity, data: InsertBean?) {
            val intent = Intent(activity, LocalInsertAdActivity::class.java)
            // A null data launches with null extras, which initView turns into empty strings.
            intent.putExtra(IMG_URL, data?.imgUrl)
            intent.putExtra(JUMP_TYPE, data?.jumpType)
            intent.putExtra(JUMP_URL, data?.jumpUrl)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_local_insert

    override fun initView() {
        val image = findViewById<ImageView>(R.id.iv_insert)
        Glide.with(image).load(intent.getStringExtra(IMG_URL) ?: "").into(image)
        image.setOnClickListener {
            JumpHelper.jump(this, intent.getStringExtra(JUMP_TYPE) ?: "", intent.getStringExtra(JUMP_URL) ?: "")
        }
        findViewById<android.view.View>(R.id.iv_close).setOnClickListener { finish() }
    }

    override fun initDataObserver() {}

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed to be recreated, such as on
        // rotation, so the handler waits for the real close. Clearing it afterwards stops a later
        // screen from firing it again.
        if (isFinishing) {
            onAdClose?.invoke()
            onAdClose = null
        }
    }
}
