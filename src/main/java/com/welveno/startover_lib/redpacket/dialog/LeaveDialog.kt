/*
 * Shows a leave-confirmation dialog that offers the award still missing. The companion showDialog
 * builds it with the activity, award values and a callback, and the base class inflates the layout
 * picked by resourcesLayout. Once the view exists, onViewReady binds the close, leave and open
 * buttons. Leaving finishes the host activity. Opening plays a reward video and, only when its
 * reward callback fires, dismisses and runs the caller's callback.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.welveno.ad.SQAdBridge
import com.welveno.startover_lib.R
import com.welveno.startover_lib.base.StartoverBaseActivity
import unnamed.DialogLayoutConfig
import unnamed.RedPacketManager

class LeaveDialog : QQClearDialog {

    private var openRedCallback: () -> Unit = {}
    private var awardSize = 0.0
    private var awardCount = 0.0
    private var awardDiffer = 0.0
    /**
     * Held for the reward video; it is null for an instance made with the no-arg constructor, and
     * the open button then does nothing.
     */
    private var activity: StartoverBaseActivity? = null

    constructor()

    constructor(
        activity: StartoverBaseActivity,
        atAwardSize: Double,
        atAwardCount: Double,
        atAwardDiffer: Double,
        openRed: () -> Unit
    ) : super(resourcesLayout, activity.supportFragmentManager) {
        this.awardCount = atAwardCount
        this.awardSize = atAwardSize
        this.awardDiffer = atAwardDiffer
        this.openRedCallback = openRed
        this.activity = activity
    }

    companion object {
        fun showDialog(
            activity: StartoverBaseActivity,
            awardSize: Double,
            awardCount: Double,
            awardDiffer: Double,
            openRed: () -> Unit
        ) {
            LeaveDialog(activity, awardSize, awardCount, awardDiffer, openRed).show(
                activity.supportFragmentManager,
                LeaveDialog::class.java.simpleName
            )
        }

        /**
         * A configured layout of null or 0 falls back to R.layout.g, so a config that returns null
         * picks the default.
         */
        private val resourcesLayout: Int
            get() {
                return if ((DialogLayoutConfig.instance.leaveDialogLayout() ?: 0) == 0) {
                    R.layout.g
                } else {
                    DialogLayoutConfig.instance.leaveDialogLayout()!!
                }
            }
    }

    private fun onDismissClick(v: View) {
        dismiss()
    }

    /**
     * Dismisses before finishing the host; requireActivity throws if the dialog is no longer
     * attached.
     */
    private fun onLeaveClick(v: View) {
        dismiss()
        requireActivity().finish()
    }

    private fun onOpenRedClick(v: View) {
        activity?.let {
            SQAdBridge(it).startRewardVideo(it, onReward = {
                dismiss()
                openRedCallback.invoke()
            })
        }
    }

    override fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {
        viewLayout.findViewById<View>(R.id.k).setOnClickListener {
            onDismissClick(it)
        }
        viewLayout.findViewById<TextView>(R.id.i0).text = RedPacketManager.formatMoney(awardDiffer)
        //离开 返回
        viewLayout.findViewById<View>(R.id.m).setOnClickListener {
            this.onLeaveClick(it)
        }
        //离开 去开红包
        viewLayout.findViewById<View>(R.id.l).setOnClickListener {
            onOpenRedClick(it)
        }
    }

    override fun getTheme(): Int {
        return R.style.a
    }
}
