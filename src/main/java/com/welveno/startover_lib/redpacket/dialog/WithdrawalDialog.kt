/*
 * Shows a withdrawal progress modal built on QQClearDialog. It has a progress bar filled from
 * RedPacketManager.progress, a string giving the remainder up to 100, and a continue button that
 * starts a reward flow through RewardLauncher. Callers use the companion show, which builds the
 * instance and adds it to the activity's supportFragmentManager, tagged with the class's simple
 * name. The secondary constructor stores the amounts, callback and activity in fields. Instances
 * from the no-arg constructor keep the defaults: a null activity and an empty callback.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.welveno.startover_lib.R
import com.welveno.startover_lib.base.StartoverBaseActivity
import unnamed.DialogLayoutConfig
import unnamed.RedPacketManager
import unnamed.RewardLauncher
import unnamed.clickWithTrigger

/**
 * 提现弹窗
 */
class WithdrawalDialog : QQClearDialog  {
    private var awardCount : Double = 0.0
    private var awardSize : Double = 0.0
    private var awardDiffer : Double = 0.0
    private var openRed: () -> Unit = {}
    private var activity : StartoverBaseActivity?=null

    companion object {

        fun show(
            activity: StartoverBaseActivity,
            awardSize: Double,
            awardCount: Double,
            awardDiffer: Double,
            openRed: () -> Unit
        ) {
            val instance = WithdrawalDialog(activity, awardSize, awardCount, awardDiffer, openRed)
            instance.show(
                activity.supportFragmentManager,
                WithdrawalDialog::class.java.simpleName
            )
        }
    }


    constructor() : super()

    /**
     * A null from withdrawalLayout becomes 0 and selects R.layout.h. Any non-zero configured id,
     * for example 42, is used as given.
     */
    @SuppressLint("ValidFragment")
    constructor(
        activity: StartoverBaseActivity,
        atAwardSize: Double,
        atAwardCount: Double,
        atAwardDiffer: Double,
        openRed: () -> Unit
    ) : super(
        // 未配置布局时使用默认布局
        if ((DialogLayoutConfig.instance.withdrawalLayout() ?: 0) == 0) R.layout.h
        else DialogLayoutConfig.instance.withdrawalLayout()!!,
        activity.supportFragmentManager
    ) {
        this.openRed = openRed
        this.awardCount = atAwardCount
        this.awardSize = atAwardSize
        this.awardDiffer = atAwardDiffer
        this.activity = activity
    }

    override fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {
        // Dismissing through this view skips openRed.
        viewLayout.findViewById<View>(R.id.k).setOnClickListener {
            dismiss()
        }
        val leftCountTextView = viewLayout.findViewById<TextView>(R.id.g0)
        val sProgressBar = viewLayout.findViewById<ProgressBar>(R.id.P)
        //显示距离100%还差的进度
        val text = context?.resources?.getString(R.string.h)?.let {
            // The remainder is computed as 100 minus progress and formatted before it is put into
            // the R.string.h template. For example, a progress of 37.5 passes 62.5 to formatMoney.
            // A null context makes the whole chain null, and the view then gets null text.
            String.format(
            it, RedPacketManager.formatMoney(100.0 - RedPacketManager.progress))
        }
        leftCountTextView.text = text
        // toInt truncates toward zero, so a progress of 99.9 sets the bar to 99, while the text
        // formats a remainder of 0.1.
        sProgressBar.progress = RedPacketManager.progress.toInt()


        //延时防止重复点击
        val  continueButton=  viewLayout.findViewById<View>(R.id.l)
        continueButton.clickWithTrigger(2000L){

            // No current sign (the seven days are over) or a count of 10 or more stops the reward
            // for today.
            val currentSign = RedPacketManager.currentSign(RedPacketManager.signList)
            if (currentSign == null || currentSign.signCount >= 10) {
                Toast.makeText(context,"当天赚钱次数已经用光了，请明天再来~", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }

            // With a null activity, the click ends here after the sign check. Otherwise
            // dismissAction closes the dialog first and then runs openRed.
            activity?.let {
                RewardLauncher.start(
                    it,
                    debug =  true,
                    clearCache = false,
                    dismissAction = {
                        dismiss()
                        openRed()
                    },
                )
            }
        }
    }
}
