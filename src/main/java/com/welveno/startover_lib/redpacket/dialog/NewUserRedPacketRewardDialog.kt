/*
 * Shows the new user's red packet result. When the view is ready, it draws an amount from
 * RedPacketHelper, stores it, displays it and appends it to the reward history. The close button
 * reports a RED_PACKET task jump and dismisses after one second. The video button plays a reward
 * video through the SQAdBridge the caller passed in; on the video's third callback it reports the
 * jump, dismisses and opens RedPacketActivity.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.welveno.ad.SQAdBridge
import com.welveno.startover_lib.R
import com.welveno.startover_lib.redpacket.RedPacketActivity
import com.welveno.startover_lib.repository.bean.RewardHistoryModel
import com.welveno.startover_lib.taskchain.TaskType
import unnamed.DialogLayoutConfig
import unnamed.RedPacketHelper
import unnamed.TaskChainManager
import unnamed.RedPacketManager
import unnamed.TimeUtil

/**
 * 领取红包成功
 */
class NewUserRedPacketRewardDialog : QQClearDialog {
    /**
     * Null for an instance made with the no-arg constructor, so the video button then has no
     * effect.
     */
    private var adBridge: SQAdBridge? = null

    constructor()

    constructor(
        fragmentManager: FragmentManager, adBridge: SQAdBridge

    ) : super(resourcesLayout, fragmentManager) {
        this.adBridge = adBridge
    }

    companion object {
        fun showDialog(
            fragmentManager: FragmentManager, adBridge: SQAdBridge
        ) {
            NewUserRedPacketRewardDialog(fragmentManager, adBridge).show(
                fragmentManager,
                NewUserRedPacketRewardDialog::class.java.simpleName
            )
        }

        private val resourcesLayout: Int
            get() {
                return if ((DialogLayoutConfig.instance.newUserRewardDialogLayout() ?: 0) == 0) {
                    R.layout.e
                } else {
                    DialogLayoutConfig.instance.newUserRewardDialogLayout()!!
                }
            }
    }

    private fun onShareClick(viewLayout: View, v: View) {
        TaskChainManager.instance.onJumpPageTask(viewLayout, this, TaskType.RED_PACKET, true)
        viewLayout.postDelayed({
            dismissDialog()
        }, 1000)
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun onWatchVideoClick(viewLayout: View, v: View) {
        adBridge?.startRewardVideo(requireActivity(), {}, {}, {
            // Passes false where the close button passes true, and reports the jump before
            // dismissing.
            TaskChainManager.instance.onJumpPageTask(viewLayout, this, TaskType.RED_PACKET, false)
            dismiss()
            requireContext().startActivity(Intent(requireContext(), RedPacketActivity::class.java))
        }, true)
    }

    override fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {
        setBackEnabled(false)
        viewLayout.findViewById<View>(R.id.k).setOnClickListener {
            onShareClick(viewLayout, it)
        }
        // 金额
        val moneyView = viewLayout.findViewById<TextView>(R.id.c0)
        // This runs on each view creation, so every rebuilt view draws and records a fresh amount.
        // When no question is picked or the amount is 0.0, the layout's own text stays and nothing
        // is saved.
        val userList = RedPacketHelper.getProblemList()
        val question = RedPacketHelper.getRandomIndex(userList)
        if (question != null) {
            val time = RedPacketHelper.getRedPacketMoney(userList)
            if (time != 0.0) {
                RedPacketHelper.setRedPacketMoney(time, question, userList)
                moneyView.text = RedPacketManager.formatMoney(time)
                // The history entry is formatted by RedPacketHelper while the label uses
                // RedPacketManager, and it is saved as a one-element list.
                val model = RewardHistoryModel(TimeUtil.currentDate(), RedPacketHelper.formatMoney(time))
                RedPacketHelper.saveRewardHistry(arrayListOf(model))
            }
        }

        // 看视频按钮
        viewLayout.findViewById<View>(R.id.l).setOnClickListener {
            onWatchVideoClick(viewLayout, it)
        }
    }
}
