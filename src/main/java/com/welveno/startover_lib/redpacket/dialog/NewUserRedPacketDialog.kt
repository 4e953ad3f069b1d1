/*
 * Shows the new-user red packet offer, which has two paths. The close button reports a RED_PACKET
 * task jump and dismisses one second later. The debounced open button plays a reward video. When
 * that video's third callback runs, this dialog dismisses itself and opens
 * NewUserRedPacketRewardDialog through the same fragment manager, handing over its SQAdBridge so
 * both dialogs use one bridge.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.welveno.ad.SQAdBridge
import com.welveno.startover_lib.R
import com.welveno.startover_lib.taskchain.TaskType
import unnamed.DialogLayoutConfig
import unnamed.RedPacketHelper
import unnamed.TaskChainManager
import unnamed.clickWithTrigger

class NewUserRedPacketDialog : QQClearDialog {
    private var adBridge: SQAdBridge? = null

    constructor()

    constructor(
        activity: FragmentActivity
    ) : super(resourcesLayout, activity.supportFragmentManager)

    /**
     * 新人领取红包
     */
    private fun onRewardClick(viewLayout: View, v: View) {
        RedPacketHelper.userClick()
        TaskChainManager.instance.onJumpPageTask(viewLayout, this, TaskType.RED_PACKET, true)
        // Dismissal waits 1000 ms, so the dialog stays visible for a second after the task jump is
        // reported.
        viewLayout.postDelayed({
            dismissDialog()
        }, 1000)
    }

    private fun dismissDialog() {
        dismiss()
    }

    companion object {
        /**
         * 展示领取红包
         */
        fun showDialog(activity: FragmentActivity) {
            NewUserRedPacketDialog(
                activity
            ).show(
                activity.supportFragmentManager,
                NewUserRedPacketDialog::class.java.simpleName
            )
        }

        private val resourcesLayout: Int
            get() {
                return if ((DialogLayoutConfig.instance.newUserDialogLayout() ?: 0) == 0) {
                    R.layout.d
                } else {
                    DialogLayoutConfig.instance.newUserDialogLayout()!!
                }
            }
    }

    override fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {
        // The bridge is created once per view, from the host activity, and reused by every tap of
        // the open button.
        adBridge = SQAdBridge(requireActivity())
        setBackEnabled(false)
        viewLayout.findViewById<View>(R.id.k).apply {
            setOnClickListener {
                //新人领取红包
                onRewardClick(viewLayout, it)
            }
        }

        // 开红包按钮
        val buttonOpenRedPacout = viewLayout.findViewById<View>(R.id.n)
        // The 2000 ms debounce keeps rapid taps from launching several reward videos.
        //防抖
        buttonOpenRedPacout.clickWithTrigger(2000L) {
            adBridge?.let { bridge ->
                bridge.startRewardVideo(requireActivity(), {
                    RedPacketHelper.userClick()
                }, {}, {
                    dismiss()
                    // This is the fragment manager given at construction, so it is null for an
                    // instance rebuilt through the no-arg constructor, and then no reward dialog
                    // follows.
                    if (fragmentManager != null) {
                        RedPacketHelper.userClick()
                        NewUserRedPacketRewardDialog.showDialog(fragmentManager, bridge)
                    }
                }, true)
            }
        }
    }
}
