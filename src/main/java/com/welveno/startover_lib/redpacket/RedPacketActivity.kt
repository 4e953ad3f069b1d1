/*
 * Shows the red-packet sign-in screen: a seven-day sign grid, a progress bar toward a withdrawal
 * threshold of 100, a reward history list and a scrolling marquee. All state is read from
 * RedPacketManager, and refreshUi re-reads it and redraws every section; it runs on each resume
 * and after each sign. Signing happens only in showSignAwardDialog, and the sign, withdraw, leave
 * and first-resume paths all reach it, directly or through a dialog's openRed callback. When the
 * current sign is on day 7, updateExpiryText starts a main-thread handler loop (message 110) that
 * redraws the expiry countdown every second until onDestroy clears it.
 */
package com.welveno.startover_lib.redpacket

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.welveno.startover_lib.R
import com.welveno.startover_lib.base.StartoverBaseActivity
import com.welveno.startover_lib.redpacket.dialog.LeaveDialog
import com.welveno.startover_lib.redpacket.dialog.SignAwardDialog
import com.welveno.startover_lib.redpacket.dialog.WithdrawalDialog
import com.welveno.startover_lib.repository.bean.RedPacketMarqueeModel
import com.welveno.startover_lib.repository.bean.RewardHistoryModel
import com.welveno.startover_lib.repository.bean.SignBean
import com.welveno.startover_lib.taskchain.TaskType
import com.welveno.ad.util.LogUtil
import com.gyf.immersionbar.ImmersionBar
import com.stx.xmarqueeview.XMarqueeView
import unnamed.LoginPrompt
import unnamed.MarqueeAdapter
import unnamed.RedPacketManager
import unnamed.DialogLayoutConfig
import unnamed.TaskChainManager
import unnamed.TimeUtil
import unnamed.clickWithTrigger
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class RedPacketActivity : StartoverBaseActivity() {

    private lateinit var mAdapter: RewardHistoryAdapter
    /**
     * Stays false until the first onResume flips it, so the automatic sign dialog opens at most
     * once per activity instance.
     */
    private var firstResume = false
    /**
     * Only the initial content handed to the adapter; refreshUi replaces the adapter's list with
     * the manager's history through setList.
     */
    private var rewardHistory = ArrayList<RewardHistoryModel>()
    /**
     * Set by updateExpiryText only when the current sign is on day 7; the handler compares this
     * timestamp's calendar day with RedPacketManager.todayCalendar().
     */
    private var signDate = 0L
    /**
     * Runs on the main looper so its callback can touch views. Only message 110 is handled: each
     * run that finds signDate on the same day reposts 110 one second later, so the countdown keeps
     * ticking until the day no longer matches or onDestroy removes the pending message.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 110) {
            // "Today" comes from the manager, while the remaining time is measured against the
            // device clock in curCalendar.
            val calendar = RedPacketManager.todayCalendar()
            val curCalendar = Calendar.getInstance()
            val desCalendar = Calendar.getInstance()
            // Cleared and reset to midnight of the current date, so adding the remaining hours,
            // minutes, seconds and millis gives midnight plus the time left in the day.
            desCalendar.clear()
            desCalendar.set(
                curCalendar.get(Calendar.YEAR),
                curCalendar.get(Calendar.MONTH),
                curCalendar.get(Calendar.DATE),
                0,
                0,
                0
            )
            // At 22:15:30.200 this gives hour 1, minute 44, second 29 and millis 800. Each
            // max(..., 0) keeps an added amount from going negative.
            val hour = max(23 - curCalendar.get(Calendar.HOUR_OF_DAY), 0)
            desCalendar.add(Calendar.HOUR, hour)
            val minute = max(59 - curCalendar.get(Calendar.MINUTE), 0)
            desCalendar.add(Calendar.MINUTE, minute)
            val second = max(59 - curCalendar.get(Calendar.SECOND), 0)
            desCalendar.add(Calendar.SECOND, second)
            val millis = max(1000 - curCalendar.get(Calendar.MILLISECOND), 0)
            desCalendar.add(Calendar.MILLISECOND, millis)
            LogUtil.d("当前倒计时：$hour:$minute:$second:$millis")
            // Year, month and date of signDate must all match today's calendar for the countdown
            // to show; any other day shows the expired text and stops the loop.
            Calendar.getInstance().apply {
                time = Date(signDate)
                if (get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    get(Calendar.DATE) == calendar.get(Calendar.DATE)
                ) {
                    findViewById<TextView>(R.id.l0)?.also {
                        it.text = String.format("%s后现金失效", TimeUtil.formatDuration(desCalendar.timeInMillis))
                    }
                    // Posts the next tick; this is the only place that keeps the loop alive.
                    scheduleCountdown()
                } else {
                    findViewById<TextView>(R.id.l0)?.text = "现金已失效"
                }
            }
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing on a plain Handler.
        false
    }
    /**
     * A fixed list of 27 entries (drawable, text, relative time) passed unchanged to
     * MarqueeAdapter in onCreate; nothing changes it later.
     */
    val marqueeItems = listOf(
        RedPacketMarqueeModel(R.drawable.m, "下雨不打伞轻松提现了", "5天前"),
        RedPacketMarqueeModel(R.drawable.v, "紫苏田螺轻松提现了", "7天前"),
        RedPacketMarqueeModel(R.drawable.G, "cf火麒麟轻松提现了", "8天前"),
        RedPacketMarqueeModel(R.drawable.O, "怒焰暴龙兽轻松提现了", "9天前"),
        RedPacketMarqueeModel(R.drawable.P, "和和气气轻松提现了", "10天前"),
        RedPacketMarqueeModel(R.drawable.Q, "平安是福轻松提现了", "10天前"),
        RedPacketMarqueeModel(R.drawable.R, "猪八戒轻松提现了", "10天前"),
        RedPacketMarqueeModel(R.drawable.S, "常住民轻松提现了", "5天前"),
        RedPacketMarqueeModel(R.drawable.T, "熬夜冠军轻松提现了", "7天前"),
        RedPacketMarqueeModel(R.drawable.U, "倒霉熊轻松提现了", "8天前"),
        RedPacketMarqueeModel(R.drawable.w, "抬头45°轻松提现了", "31分钟前"),
        RedPacketMarqueeModel(R.drawable.x, "西洲轻松提现了", "33分钟前"),
        RedPacketMarqueeModel(R.drawable.y, "意中人轻松提现了", "47分钟前"),
        RedPacketMarqueeModel(R.drawable.z, "帅的被人砍轻松提现了", "45分钟前"),
        RedPacketMarqueeModel(R.drawable.A, "独立日轻松提现了", "16分钟前"),
        RedPacketMarqueeModel(R.drawable.B, "独立的猫轻松提现了", "24分钟前"),
        RedPacketMarqueeModel(R.drawable.C, "幸福一辈子轻松提现了", "35分钟前"),
        RedPacketMarqueeModel(R.drawable.D, "聪慧轻松提现了", "30分钟前"),
        RedPacketMarqueeModel(R.drawable.E, "体贴温柔轻松提现了", "29分钟前"),
        RedPacketMarqueeModel(R.drawable.F, "瓜子轻松提现了", "25分钟前"),
        RedPacketMarqueeModel(R.drawable.H, "定义的风轻松提现了", "54分钟前"),
        RedPacketMarqueeModel(R.drawable.I, "美腻仙女轻松提现了", "55分钟前"),
        RedPacketMarqueeModel(R.drawable.J, "一眼万年轻松提现了", "59分钟前"),
        RedPacketMarqueeModel(R.drawable.K, "枫叶轻松提现了", "55分钟前"),
        RedPacketMarqueeModel(R.drawable.L, "冷轻松提现了", "15分钟前"),
        RedPacketMarqueeModel(R.drawable.M, "金东轻松提现了", "44分钟前"),
        RedPacketMarqueeModel(R.drawable.N, "好吃鬼轻松提现了", "12分钟前")
    )

    /**
     * Every lookup uses ?., so a replacement layout from DialogLayoutConfig that lacks one of
     * these views just leaves that action unwired.
     */
    private fun initListener() {
        findViewById<View>(R.id.j)?.setOnClickListener(this::onBackClick)
        findViewById<View>(R.id.R)?.setOnClickListener(this::onRuleClick)
        findViewById<View>(R.id.B)?.apply {
            clickWithTrigger(2000L) {
                // needLogin = true, and the sign dialog opens from onDialogClose, so a sign only
                // starts after this prompt has closed.
                LoginPrompt.show(
                    this@RedPacketActivity,
                    needLogin = true,
                    onDialogClose = {
                        showSignAwardDialog()
                    }
                )
            }
        }
        findViewById<View>(R.id.p)?.setOnClickListener(this::onWithdrawClick)
    }

    /**
     * Routes the on-screen back button through onBackPressed so it gets the same leave-dialog
     * check as the system back key.
     */
    private fun onBackClick(view: View) {
        onBackPressed()

    }

    private fun onRuleClick(view: View) {
        startActivity(Intent(this, RedPacketRuleActivity::class.java))
    }

    /**
     * Computes the preview numbers shown in the withdraw dialog without calling applySign, so
     * nothing is stored here. With stored awards of 30 and 25, progress is 55 and restCash 45.
     * With no current sign, a zero award or 10 or more signs, all three values stay 0.
     */
    private fun onWithdrawClick(view: View) {
        //提现
        val signList = RedPacketManager.signList
        val currentSignModel = RedPacketManager.currentSign(signList)
        var award = 0.0
        var progress = 0.0
        var restCash = 0.0
        currentSignModel?.also {
            award = RedPacketManager.calcAward(signList)
            if (award != 0.0 && it.signCount < 10) {
                progress = signList.sumOf { signModel -> signModel.awardSize }
                restCash = 100 - progress
            } else {
                award = 0.0
                progress = 0.0
                restCash = 0.0
            }
        }
        // Only the dialog's openRed callback performs an actual sign, through showSignAwardDialog.
        WithdrawalDialog.show(
            this,
            award,
            progress,
            restCash,
            openRed = {
                showSignAwardDialog()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null or 0 layout id from the config both fall back to R.layout.b.
        val layoutId = DialogLayoutConfig.instance.redPacketLayout() ?: 0
        setContentView(if (layoutId == 0) R.layout.b else layoutId)
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        findViewById<XMarqueeView>(R.id.D)?.setAdapter(MarqueeAdapter(this, marqueeItems))
        // mAdapter is lateinit and refreshUi uses it, so it must be set here before onResume runs.
        mAdapter = RewardHistoryAdapter(rewardHistory)
        findViewById<RecyclerView>(R.id.q)?.adapter = mAdapter
        initListener()
    }

    override fun onDestroy() {
        // Drops the pending countdown tick so the callback does not run on a destroyed activity.
        handler.removeMessages(110)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The screen is redrawn before the automatic sign, and showSignAwardDialog redraws again
        // after it grants one.
        refreshUi()
        val signList = RedPacketManager.signList
        if (!firstResume) {
            firstResume = !firstResume
            RedPacketManager.currentSign(signList)?.also {
                if (it.signCount < 10) {
                    showSignAwardDialog()
                }
            }
        }
    }

    /**
     * Default back handling finishes through here too, so every way of leaving reports
     * TaskType.RED_PACKET to the task chain.
     */
    override fun finish() {
        TaskChainManager.instance.track(TaskType.RED_PACKET)
        super.finish()
    }

    /**
     * Grants at most one sign per call and returns early once the count is exactly 10. applySign
     * runs only for a nonzero award with fewer than 10 signs, and the sum is taken after it, so it
     * includes the new award: a prior sum of 55 plus an award of 12.5 gives progress 67.5 and
     * restCash 32.5.
     */
    private fun showSignAwardDialog() {
        val progressCurrentSignModel = RedPacketManager.currentSign(RedPacketManager.signList)
        if (progressCurrentSignModel?.signCount == 10) return
        val signList = RedPacketManager.signList
        val currentSignModel = RedPacketManager.currentSign(signList)
        var award = 0.0
        var progress = 0.0
        var restCash = 0.0
        currentSignModel?.also {
            award = RedPacketManager.calcAward(signList)
            if (award != 0.0 && it.signCount < 10) {
                RedPacketManager.applySign(award, it, signList)
                progress = signList.sumOf { signModel -> signModel.awardSize }
                restCash = 100 - progress
            } else {
                award = 0.0
                progress = 0.0
                restCash = 0.0
            }
        }
        // Only a granted award is written to the history.
        if (award != 0.0) (RedPacketManager.rewardHistory ?: ArrayList()).apply {
            if (isEmpty()) {
                add(
                    RewardHistoryModel(
                        TimeUtil.currentDate(),
                        BigDecimal(award).setScale(2, RoundingMode.FLOOR).toDouble()
                    )
                )
            } else {
                add(
                    RewardHistoryModel(
                        TimeUtil.currentDate(),
                        BigDecimal(award).setScale(2, RoundingMode.FLOOR).toDouble()
                    )
                )
            }
        }.also { RedPacketManager.saveRewardHistory(it) }

        // Redraws before opening the dialog so the screen behind it already shows the new progress
        // and history.
        refreshUi()
        // Shown even when nothing was granted, with all three amounts 0.
        SignAwardDialog.show(
            this,
            award,
            progress,
            restCash,
            openRed = {
                showSignAwardDialog()
            }
        )
    }

    private fun onSignDisabledClick(view: View) {
        Toast.makeText(this, "当天赚钱机会已经用光咯~", Toast.LENGTH_SHORT).show()
    }

    /**
     * Each section reads RedPacketManager afresh, so calling this after any state change brings
     * the whole screen up to date.
     */
    private fun refreshUi() {
        updateExpiryText()
        refreshAllSignDays()
        updateProgress()
        updateSignCountView()
        findViewById<TextView>(R.id.F)?.also {
            val manager = RedPacketManager
            it.text = manager.formatMoney(manager.progress)
        }
        val history = RedPacketManager.rewardHistory

        mAdapter.setList(history)
        val signList = RedPacketManager.signList
        // updateSignCountView already ran earlier in this method, so the text set here is the one
        // that stays on R.id.G. With 3 signs it reads "× 7"; with an empty list or no current sign
        // it reads " × 10".
        if (signList.isNotEmpty()) {
            val signCount = RedPacketManager.currentSign(signList)
            if (signCount != null) {
                findViewById<TextView>(R.id.G)?.also {
                    val currentSignModel = RedPacketManager.currentSign(signList)
                    it.text = "× ${10 - currentSignModel!!.signCount}"
                }
            } else {
                findViewById<TextView>(R.id.G)?.also {
                    it.text = " × 10"
                }
            }
        } else {
            findViewById<TextView>(R.id.G)?.also {
                it.text = " × 10"
            }
        }
    }

    /**
     * The bar gets the progress truncated to an integer (67.5 shows as 67), while the label shows
     * the exact remainder up to 100 through formatMoney.
     */
    private fun updateProgress() {
        val manager = RedPacketManager
        val progress = manager.progress
        findViewById<ProgressBar>(R.id.O)?.progress = progress.toInt()
        findViewById<TextView>(R.id.y)?.also {
            it.text = "仅差" + manager.formatMoney(100 - progress) + "即可提现！"
        }
    }

    /**
     * Before day 7 the label shows the whole days left (indexDate 4 gives 3). On day 7 it hands
     * over to the handler and returns, so from then on only the handler writes this label.
     */
    private fun updateExpiryText() {
        val signList = RedPacketManager.signList
        val currentSignModel = RedPacketManager.currentSign(signList)
        if (currentSignModel != null) {
            if (currentSignModel.indexDate == 7) {
                signDate = currentSignModel.date
                handler.sendEmptyMessage(110)
                return
            }
            findViewById<TextView>(R.id.l0)?.also {
                it.text = String.format("%s天后现金失效", 7 - currentSignModel.indexDate)
            }
        } else {
            findViewById<TextView>(R.id.l0)?.text = "签到时间已过期"
        }
    }

    private fun scheduleCountdown() {
        // Sends the same message code 110 that the handler checks for, delayed by one second.
        handler.sendMessageDelayed(handler.obtainMessage(110), 1000)
    }

    private fun refreshAllSignDays() {
        for (signDay in RedPacketManager.signList) {
            updateSignDayView(signDay)
        }
    }

    /**
     * A day counts as today only if its stored date equals the device's local midnight in
     * milliseconds exactly.
     */
    private fun updateSignDayView(signDay: SignBean) {
        val isToday =
            signDay.date == Calendar.getInstance().let { now -> Calendar.getInstance().apply { clear(); set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0) } }.timeInMillis
        val today = isToday
        val isSigned = signDay.isSign
        val dayOffset = signDay.indexDate
        // A signed day gets its cell selected, the check drawable and the signed label; an
        // indexDate outside 1 to 7 changes nothing.
        if (signDay.isSign) {
            when (dayOffset) {
                1 -> {
                    findViewById<View>(R.id.b)?.isSelected = true
                    findViewById<ImageView>(R.id.H)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.U)?.text = "已签"
                }

                2 -> {
                    findViewById<View>(R.id.c)?.isSelected = true
                    findViewById<ImageView>(R.id.I)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.V)?.text = "已签"
                }

                3 -> {
                    findViewById<View>(R.id.d)?.isSelected = true
                    findViewById<ImageView>(R.id.J)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.W)?.text = "已签"
                }

                4 -> {
                    findViewById<View>(R.id.e)?.isSelected = true
                    findViewById<ImageView>(R.id.K)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.X)?.text = "已签"
                }

                5 -> {
                    findViewById<View>(R.id.f)?.isSelected = true
                    findViewById<ImageView>(R.id.L)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.Y)?.text = "已签"
                }

                6 -> {
                    findViewById<View>(R.id.g)?.isSelected = true
                    findViewById<ImageView>(R.id.M)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.Z)?.text = "已签"
                }

                7 -> {
                    findViewById<View>(R.id.h)?.isSelected = true
                    findViewById<ImageView>(R.id.N)?.setImageResource(R.drawable.s)
                    findViewById<TextView>(R.id.a0)?.text = "已签"
                }
            }
        } else {
            // An unsigned day only loses its selection; its icon and label are not reset here.
            when (dayOffset) {
                1 -> findViewById<View>(R.id.b)?.isSelected = false
                2 -> findViewById<View>(R.id.c)?.isSelected = false
                3 -> findViewById<View>(R.id.d)?.isSelected = false
                4 -> findViewById<View>(R.id.e)?.isSelected = false
                5 -> findViewById<View>(R.id.f)?.isSelected = false
                6 -> findViewById<View>(R.id.g)?.isSelected = false
                7 -> findViewById<View>(R.id.h)?.isSelected = false
            }
        }

        // R.id.h is used only to reach the root view; if that view is missing, the layout config's
        // updateSignView hook is not called for this day.
        findViewById<View>(R.id.h)?.also {
            DialogLayoutConfig.instance
                .updateSignView(it.rootView, dayOffset, today, isSigned)
        }
    }

    private fun updateSignCountView() {
        val signList = RedPacketManager.signList
        val currentSignModel = RedPacketManager.currentSign(signList)
        if (currentSignModel != null) {
            // Same as signCount >= 10. At that point the disabled overlay is shown with a toast on
            // click, and the sign button and its counter are hidden.
            if (min(currentSignModel.signCount, 10) >= 10) {
                findViewById<View>(R.id.Q)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        onSignDisabledClick(it)
                    }
                }
                findViewById<View>(R.id.B)?.visibility = View.INVISIBLE
                findViewById<View>(R.id.G)?.visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.G)?.also {
                    // Shows the signs still available, for example "×7" after 3 signs.
                    it.text = "×" + (10 - currentSignModel.signCount)
                }
            }
        }
    }

    /**
     * With a current sign and fewer than 10 signs, back shows LeaveDialog with the same preview
     * numbers as the withdraw button and stays on the screen. Otherwise it falls through to the
     * default back handling, which ends in finish().
     */
    override fun onBackPressed() {
        // 获取当前进度
        val progress = RedPacketManager.currentSign(RedPacketManager.signList)
        if (progress != null) {
            if (10 > progress.signCount) {
                val signList = RedPacketManager.signList
                val currentSignModel = RedPacketManager.currentSign(signList)
                var award = 0.0
                // This progress shadows the outer one, which holds the current sign model; below
                // this line the name refers to the money sum.
                var progress = 0.0
                var restCash = 0.0
                currentSignModel?.also {
                    award = RedPacketManager.calcAward(signList)
                    if (award != 0.0 && it.signCount < 10) {
                        progress = signList.sumOf { signModel -> signModel.awardSize }
                        restCash = 100 - progress
                    } else {
                        award = 0.0
                        progress = 0.0
                        restCash = 0.0
                    }
                }
                LeaveDialog.showDialog(
                    this,
                    award,
                    progress,
                    restCash,
                    openRed = {
                        showSignAwardDialog()
                    }
                )
                return
            }
        }
        super.onBackPressed()
    }
}
