/*
 * Base activity that fixes the creation sequence for its subclasses and filters repeated launches.
 * onCreate sets the layout from getLayoutId, builds the ViewModel from the class getClazz returns,
 * and then calls init (initVar, then initView), initDataObserver and loadData in that order. Every
 * startActivityForResult call passes through startActivitySelfCheck first.
 */
package com.welveno.ad.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.welveno.ad.rewardvideo.BaseViewModel
import com.welveno.ad.rewardvideo.getClazz

abstract class LocalBaseActivity<VM : BaseViewModel<*>> : AppCompatActivity() {

    /**
     * 同一目标（类名或 action）0.5 秒内不能重复打开
     */
    private var mStartActivityTag: String? = null
    private var mStartActivityTime: Long = 0

    /**
     * An intent with neither a component nor an action always passes and leaves the record
     * unchanged. Because blocked launches also reset the time, taps on the same target at 0, 300
     * and 600 ms launch only once: 600 falls within 500 ms of 300.
     */
    private fun startActivitySelfCheck(intent: Intent): Boolean {
        val component = intent.component
        val tag = if (component != null) {
            component.className
        } else if (intent.action != null) {
            intent.action
        } else {
            return true
        }
        val result = !(tag == mStartActivityTag && mStartActivityTime >= SystemClock.uptimeMillis() - 500)
        mStartActivityTag = tag
        mStartActivityTime = SystemClock.uptimeMillis()
        return result
    }

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // A launch that fails the check is dropped silently, with no result or error returned.
        if (startActivitySelfCheck(intent)) {
            super.startActivityForResult(intent, requestCode, options)
        }
    }

    lateinit var mViewModel: VM
    open fun requireContext(): LocalBaseActivity<VM> {
        return requireActivity()
    }

    open fun requireActivity(): LocalBaseActivity<VM> {
        return this
    }

    open fun init() {
        initVar()
        initView()
    }


    open fun initVar() {}

    abstract fun initView()

    open fun loadData() {}

    abstract fun getLayoutId(): Int

    abstract fun initDataObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // mViewModel is assigned only here, so anything that runs earlier must not read it. The
        // unchecked cast relies on getClazz returning a class that matches VM.
        mViewModel = ViewModelProvider(this).get(getClazz(this)) as VM
        init()
        initDataObserver()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
