/*
 * Provides a full-screen, transparent DialogFragment base that inflates a layout id given at
 * construction and hands the inflated view to onViewReady. The layout id is kept both in a field
 * and in the arguments, and onCreate copies it back before onCreateView inflates it; the fragment
 * manager is kept only in a field. show, showNow and the transaction show set isShowRequested, and
 * both dismiss paths clear it, so callers can tell whether a show is pending. Dismissal always
 * goes through dismissAllowingStateLoss.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

open class QQClearDialog : DialogFragment {

    private var fragmentManager: FragmentManager? = null
    private var viewCallback: ((view: View, dialog: QQClearDialog) -> Unit)? = null
    private var rootView: View? = null
    var isShowRequested: Boolean = false
        private set
    private var isBackEnabled = true
    private var layoutId = 0


    constructor()

    constructor(
        layoutId: Int,
        fragmentManager: FragmentManager
    ) {
        this.layoutId = layoutId
        this.fragmentManager = fragmentManager
        // Kept in the arguments too, so a dialog the framework recreates keeps its layout.
        arguments = Bundle().apply { putInt("layoutId", layoutId) }
    }


    /**
     * Combines flags that lay content out behind the status and navigation bars and hide the
     * navigation bar in sticky immersive mode.
     */
    fun getSystemUiFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewCallback = viewCallback
        if (viewCallback != null) {
            viewCallback.invoke(rootView!!, this)
        }
        // rootView is set in onCreateView, which runs first; fragmentManager is null when the
        // no-arg constructor was used.
        onViewReady(rootView!!, fragmentManager)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            // Zero decor padding plus MATCH_PARENT width and height make the window cover the
            // screen, and the transparent background lets the layout draw its own backdrop.
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val param = window.attributes
            param.width = WindowManager.LayoutParams.MATCH_PARENT
            param.height = WindowManager.LayoutParams.MATCH_PARENT
            param.gravity = Gravity.CENTER
            window.attributes = param
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val dialog = dialog
        if (dialog != null) {
            // Must run before the dialog's content is set, as requestWindowFeature requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val window = dialog?.window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // A plain Fragment returns null here, so the fallback below normally does the inflating.
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            // A dialog made with the no-arg constructor and never given arguments has layoutId 0, and
            // inflation fails; subclasses must pass a real layout.
            rootView = inflater.inflate(
                layoutId,
                container,
                false
            )
        }
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 拦截返回键
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields 0 from getInt; with no arguments at all, the field keeps its value.
        layoutId = arguments?.getInt("layoutId") ?: layoutId
    }

    override fun dismiss() {
        // Does nothing when the fragment is not attached to a manager. Otherwise it dismisses
        // allowing state loss, so dismissing after state is saved does not throw.
        if (getFragmentManager() != null) {
            isShowRequested = false
            dismissAllowingStateLoss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (getFragmentManager() != null) {
            isShowRequested = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        isShowRequested = true
        // 通过反射重置 DialogFragment 内部的显示状态
        try {
            // Clears the DialogFragment dismissed flag and marks the dialog as shown by itself, as
            // the base show would, since this override skips super.show. If a field is missing,
            // the stack trace is printed and showing continues.
            val mDismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            mDismissed.isAccessible = true
            mDismissed[this] = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        try {
            val mShownByMe = DialogFragment::class.java.getDeclaredField("mShownByMe")
            mShownByMe.isAccessible = true
            mShownByMe[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        // Committing with state loss lets the dialog be shown even after the host has saved its
        // state.
        ft.commitAllowingStateLoss()
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        isShowRequested = true
        super.showNow(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        isShowRequested = true
        return super.show(transaction, tag)
    }

    fun isBackEnabled(): Boolean {
        return isBackEnabled
    }

    open fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {}

    fun setBackEnabled(enabled: Boolean) {
        isBackEnabled = enabled
    }
}
