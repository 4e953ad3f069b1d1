/*
 * Shows a sign-in reward modal built on QQClearDialog that displays three formatted amounts and
 * offers a continue button that starts a reward flow through RewardLauncher. Callers use the
 * companion show, which builds the instance from its values and adds it to the activity's
 * supportFragmentManager, tagged with the class's simple name. The secondary constructor stores
 * the values in fields that onViewReady reads later. The no-arg constructor leaves them at 0.0, an
 * empty callback and a null activity. The caller's openRed runs only after the reward flow calls
 * back.
 */
package com.welveno.startover_lib.redpacket.dialog

import android.annotation.SuppressLint
import android.view.View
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
 * 签到奖励弹窗
 */
class SignAwardDialog : QQClearDialog {

    companion object {
        fun show(
            activity: StartoverBaseActivity,
            awardSize: Double,
            awardCount: Double,
            awardDiffer: Double,
            openRed: () -> Unit
        ) {
            val instance = SignAwardDialog(activity, awardSize, awardCount, awardDiffer, openRed)
            instance.show(
                activity.supportFragmentManager,
                SignAwardDialog::class.java.simpleName
            )
        }
    }

    private var awardCount : Double = 0.0
    private var awardSize : Double = 0.0
    private var awardDiffer : Double = 0.0
    private var openRed: () -> Unit = {}

    /**
     * Nullable so the no-arg constructor can leave it unset. While it is null, a click that passes
     * the sign check starts nothing.
     */
    private var activity : StartoverBaseActivity?=null

    constructor() : super()

    /**
     * The layout is chosen before the body runs. A null from signAwardLayout becomes 0 through the
     * elvis and picks R.layout.f, and a configured id such as 42 is passed through unchanged.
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
        if ((DialogLayoutConfig.instance.signAwardLayout() ?: 0) == 0) R.layout.f
        else DialogLayoutConfig.instance.signAwardLayout()!!,
        activity.supportFragmentManager
    ) {

        this.openRed = openRed
        this.awardCount = atAwardCount
        this.awardSize = atAwardSize
        this.awardDiffer = atAwardDiffer
        this.activity = activity
    }

    override fun onViewReady(viewLayout: View, fragmentManager: FragmentManager?) {
        // Closing through this view dismisses without calling openRed.
        viewLayout.findViewById<View>(R.id.k).setOnClickListener {
            dismiss()
        }
        val clearSizeTextView = viewLayout.findViewById<TextView>(R.id.d0)
        val awardCountTextView = viewLayout.findViewById<TextView>(R.id.e0)
        val awardDifferTextView = viewLayout.findViewById<TextView>(R.id.h0)

        // All three amounts are formatted by RedPacketManager.formatMoney. awardSize is shown in
        // the view held as clearSizeTextView.
        clearSizeTextView.text =  RedPacketManager.formatMoney(awardSize)
        awardCountTextView.text = RedPacketManager.formatMoney(awardCount)
        awardDifferTextView.text = RedPacketManager.formatMoney(awardDiffer)

        //延时防止重复点击
        val  continueButton=  viewLayout.findViewById<View>(R.id.l)
        continueButton.clickWithTrigger(2000L){
            // With no current sign (the seven days are over) or 10 or more signs today, the
            // rewarded flow is refused.
            val currentSign = RedPacketManager.currentSign(RedPacketManager.signList)
            if (currentSign == null || currentSign.signCount >= 10) {
                Toast.makeText(context,"当天赚钱次数已经用光了，请明天再来~",Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }

            // On this path the dialog stays open until the reward flow invokes dismissAction.
            // openRed runs after dismiss, so the caller's next step comes after the close.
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
