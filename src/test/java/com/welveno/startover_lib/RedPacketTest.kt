/*
 * Exercises the red packet page, RedPacketActivity, its dialogs and RedPacketManager's stored
 * seven-day sign list. Before each test the ad manager is initialised with reward config r6, and
 * the re-splash and membership flags are cleared. Tests may seed the sign list into the red_packet
 * preferences with storeSigns before open builds the page. In these tests the page shows a
 * QQClearDialog right after opening; dialogs are looked up by type among the activity's fragments
 * and read by view id. tearDown restores a default DialogLayoutConfig, since one test installs a
 * subclass that records each day offset it draws.
 */
package com.welveno.startover_lib

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.stx.xmarqueeview.XMarqueeView
import com.welveno.ad.SQAdManager
import com.welveno.ad.config.AdConfig
import com.welveno.ad.util.ReSplashHelper
import com.welveno.bindUtils
import com.welveno.idleFor
import com.welveno.idleUntil
import com.welveno.server
import com.welveno.startover_lib.redpacket.RedPacketActivity
import com.welveno.startover_lib.redpacket.RedPacketRuleActivity
import com.welveno.startover_lib.redpacket.dialog.NewUserRedPacketDialog
import com.welveno.startover_lib.redpacket.dialog.NewUserRedPacketRewardDialog
import com.welveno.startover_lib.redpacket.dialog.QQClearDialog
import com.welveno.startover_lib.redpacket.dialog.WithdrawalDialog
import com.welveno.startover_lib.repository.bean.SignBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.DialogLayoutConfig
import unnamed.RedPacketManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RedPacketTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds, 86,400,000, for spacing stored sign dates.
     */
    private val dayMillis = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        server
        bindUtils(app)
        SQAdManager.isMember = false
        ReSplashHelper.isReSplash = false
        SQAdManager.init(app, AdConfig(projectId = "p6", reward = com.welveno.ad.config.SplashAdConfig<FragmentActivity>(id = "r6")))
    }

    @After
    fun tearDown() {
        DialogLayoutConfig.instance = DialogLayoutConfig()
    }

    /** Seven days with today at index [todayIndex] and today's sign count. */
    private fun storeSigns(todayIndex: Int, todaySigns: Int = 0, pastAward: Double = 0.0) {
        // Dates start from RedPacketManager.todayCalendar() so the seeded list lines up with the
        // day the manager treats as today.
        val today = RedPacketManager.todayCalendar().timeInMillis
        // storeSigns(3, 9) dates days 1 to 7 from two days ago to four days ahead; days 1 and 2
        // are signed with pastAward, day 3 is signed with count 9 and award 9.0, and days 4 to 7
        // are empty. todayIndex 9 puts all seven days in the past.
        val list = (1..7).map { i ->
            SignBean(today + (i - todayIndex) * dayMillis, i, i < todayIndex || todaySigns > 0 && i == todayIndex,
                if (i == todayIndex) todaySigns else 0, if (i == todayIndex) todaySigns * 1.0 else if (i < todayIndex) pastAward else 0.0)
        }
        // commit writes synchronously, so the page opened next reads the seeded list.
        app.getSharedPreferences("red_packet", Context.MODE_PRIVATE).edit().putString("sign_list", Gson().toJson(list)).commit()
    }

    /**
     * The 50 ms idle lets work the page posts during setup run before a test looks at it.
     */
    private fun open(): ActivityController<RedPacketActivity> =
        Robolectric.buildActivity(RedPacketActivity::class.java).setup().also { idleFor(50) }

    /**
     * last() picks the newest dialog of that type when several have been added.
     */
    private inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun pageShowsTheFirstSignItsDialogAndEveryDay() {
        val days = mutableListOf<Int>()
        DialogLayoutConfig.instance = object : DialogLayoutConfig() {
            override fun updateSignView(root: View, dayOffset: Int, isToday: Boolean, isSigned: Boolean) {
                days += dayOffset
            }
        }
        val page = open().get()
        val sign = dialog<QQClearDialog>(page)
        assertTrue(sign.dialog!!.isShowing)
        assertEquals(listOf("10.00", "10.00", "90.00"), listOf(R.id.d0, R.id.e0, R.id.h0).map { sign.text(it) })
        assertEquals("10.00", page.text(R.id.F))
        assertEquals("仅差90.00即可提现！", page.text(R.id.y))
        assertEquals(10, page.findViewById<ProgressBar>(R.id.O).progress)
        assertEquals("× 9", page.text(R.id.G))
        assertEquals("6天后现金失效", page.text(R.id.l0))
        assertTrue(page.findViewById<View>(R.id.b).isSelected)
        assertFalse(page.findViewById<View>(R.id.c).isSelected)
        assertEquals(R.drawable.s, shadowOf(page.findViewById<ImageView>(R.id.H).drawable).createdFromResId)
        assertEquals("已签", page.text(R.id.U))
        assertEquals(27, page.findViewById<XMarqueeView>(R.id.D).childCount)
        assertEquals(1, page.findViewById<RecyclerView>(R.id.q).adapter!!.itemCount)
        assertEquals(1, page.findViewById<RecyclerView>(R.id.q).childCount)
        // updateSignView is asked for each day offset 1 to 7 at least once.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7), days.distinct().sorted())
    }

    @Test
    fun continuingTheSignDialogSignsAgainAfterTheRewardVideo() {
        val page = open().get()
        // After the click the test waits, polling every 20 ms, for today's count to reach 2; the
        // second award is 9.00, so progress becomes 19 and 81.00 is left.
        dialog<QQClearDialog>(page).requireView().findViewById<View>(R.id.l).performClick()
        assertTrue(idleUntil(tickMs = 20) { RedPacketManager.currentSign(RedPacketManager.signList)!!.signCount == 2 })
        idleFor(50)
        assertEquals(19.0, RedPacketManager.progress, 0.0)
        assertEquals(listOf("9.00", "19.00", "81.00"), listOf(R.id.d0, R.id.e0, R.id.h0).map { dialog<QQClearDialog>(page).text(it) })
        assertEquals("19.00", page.text(R.id.F))
    }

    @Test
    fun tenSignsEndTheChainAndCoverTheSignButton() {
        // Seeded at nine signs, opening the page brings the count to ten; then the Q view is
        // visible, B is invisible, and clicks on Q and on the dialog's l view only toast.
        storeSigns(todayIndex = 3, todaySigns = 9)
        val controller = open()
        val page = controller.get()
        assertEquals(10, RedPacketManager.currentSign(RedPacketManager.signList)!!.signCount)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.Q).visibility)
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.B).visibility)
        page.findViewById<View>(R.id.Q).performClick()
        assertEquals("当天赚钱机会已经用光咯~", ShadowToast.getTextOfLatestToast())
        dialog<QQClearDialog>(page).requireView().findViewById<View>(R.id.l).performClick()
        assertEquals("当天赚钱次数已经用光了，请明天再来~", ShadowToast.getTextOfLatestToast())
        // At ten signs, back opens no LeaveDialog, and finishing stores 1 under RED_PACKET in the
        // task_chain preferences.
        page.onBackPressed()
        assertFalse(page.supportFragmentManager.fragments.any { it.javaClass.simpleName == "LeaveDialog" })
        page.finish()
        assertEquals(1, app.getSharedPreferences("task_chain", Context.MODE_PRIVATE).getInt("RED_PACKET", 0))
    }

    @Test
    fun backOpensTheLeaveDialogWhoseLeaveButtonFinishes() {
        val page = open().get()
        page.onBackPressed()
        idleFor(50)
        assertFalse(page.isFinishing)
        // The newest QQClearDialog is now a LeaveDialog, so LeaveDialog is a QQClearDialog
        // subclass; it shows 90.00, the amount left after the first 10.00.
        val leave = dialog<QQClearDialog>(page)
        assertEquals("com.welveno.startover_lib.redpacket.dialog.LeaveDialog", leave.javaClass.name)
        assertEquals(R.style.a, leave.theme)
        assertEquals("90.00", leave.text(R.id.i0))
        leave.requireView().findViewById<View>(R.id.m).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun leaveDialogCountsEveryDaysAward() {
        // Day 1 holds 20.0 from the past and today one sign; the leave amount must equal 100 minus
        // RedPacketManager.progress, whatever the seeded days add up to.
        storeSigns(todayIndex = 2, todaySigns = 1, pastAward = 20.0)
        val page = open().get()
        page.onBackPressed()
        idleFor(50)
        assertEquals(RedPacketManager.formatMoney(100 - RedPacketManager.progress), dialog<QQClearDialog>(page).text(R.id.i0))
    }

    @Test
    fun withdrawRuleAndSignButtonsOpenTheirScreens() {
        val page = open().get()
        // After opening with one sign, the withdrawal dialog shows 90.00% left and progress 10.
        page.findViewById<View>(R.id.p).performClick()
        idleFor(50)
        val withdraw = dialog<WithdrawalDialog>(page)
        assertEquals("距离提现还差90.00%", withdraw.text(R.id.g0))
        assertEquals(10, withdraw.requireView().findViewById<ProgressBar>(R.id.P).progress)
        page.findViewById<View>(R.id.R).performClick()
        assertEquals(RedPacketRuleActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Two clicks on B followed by a 50 ms idle leave today's count at 2, one above the count
        // the page opens with.
        page.findViewById<View>(R.id.B).performClick()
        page.findViewById<View>(R.id.B).performClick()
        idleFor(50)
        assertEquals(2, RedPacketManager.currentSign(RedPacketManager.signList)!!.signCount)
    }

    @Test
    fun lastDayCountsDownAndExpiredSignsSayso() {
        // With today the last stored day, the expiry text is a two-digit hours:minutes:seconds
        // countdown.
        storeSigns(todayIndex = 7, todaySigns = 1)
        val controller = open()
        assertTrue(controller.get().text(R.id.l0), controller.get().text(R.id.l0).matches(Regex("\\d\\d:\\d\\d:\\d\\d后现金失效")))
        controller.pause().stop().destroy()
        // todayIndex 9 leaves no stored day covering today, so the page reports expiry, and the
        // later clicks in the sign and withdrawal dialogs only toast.
        storeSigns(todayIndex = 9)
        val expired = open().get()
        assertEquals("签到时间已过期", expired.text(R.id.l0))
        expired.findViewById<View>(R.id.B).performClick()
        idleFor(50)
        // Clicking B on an expired list must not add a zero-amount reward to rewardHistory.
        assertTrue(RedPacketManager.rewardHistory.orEmpty().none { it.amount == 0.0 })
        dialog<QQClearDialog>(expired).requireView().findViewById<View>(R.id.l).performClick()
        assertEquals("当天赚钱次数已经用光了，请明天再来~", ShadowToast.getTextOfLatestToast())
        // Reset so the next check cannot pass on the earlier toast.
        ShadowToast.reset()
        expired.findViewById<View>(R.id.p).performClick()
        idleFor(50)
        dialog<WithdrawalDialog>(expired).requireView().findViewById<View>(R.id.l).performClick()
        assertEquals("当天赚钱次数已经用光了，请明天再来~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signListPersistsAndAwardsShrinkTowardAHundred() {
        val first = RedPacketManager.signList
        // Reading twice gives the same dates, and the current entry is the one dated
        // todayCalendar.
        assertEquals(first.map { it.date }, RedPacketManager.signList.map { it.date })
        assertEquals(RedPacketManager.todayCalendar().timeInMillis, RedPacketManager.currentSign(first)!!.date)
        // The first award is 10.0; after applySign stores one sign, the next is 9.0.
        assertEquals(10.0, RedPacketManager.calcAward(first), 0.0)
        RedPacketManager.applySign(10.0, RedPacketManager.currentSign(first)!!, first)
        val stored = RedPacketManager.signList
        assertEquals(1, RedPacketManager.currentSign(stored)!!.signCount)
        assertTrue(RedPacketManager.currentSign(stored)!!.isSign)
        assertEquals(9.0, RedPacketManager.calcAward(stored), 0.0)
        // formatMoney keeps two decimals, cutting 12.349 to 12.34 instead of rounding to 12.35,
        // and padding 0.3 to 0.30.
        assertEquals("12.34", RedPacketManager.formatMoney(12.349))
        assertEquals("0.30", RedPacketManager.formatMoney(0.3))
        // Ten signs today leave nothing to award.
        storeSigns(todayIndex = 2, todaySigns = 10)
        assertEquals(0.0, RedPacketManager.calcAward(RedPacketManager.signList), 0.0)
    }

    @Test
    fun newUserRedPacketOpensThroughARewardVideoAndLeadsToThePage() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        NewUserRedPacketDialog.showDialog(host)
        idleFor(50)
        val first = dialog<NewUserRedPacketDialog>(host)
        // Clicking n leads, after polling every 20 ms, to the reward dialog; its amount is one of
        // five fixed values and matches the single rewardHistory entry.
        first.requireView().findViewById<View>(R.id.n).performClick()
        assertTrue(idleUntil(tickMs = 20) { host.supportFragmentManager.fragments.any { it is NewUserRedPacketRewardDialog } })
        val reward = dialog<NewUserRedPacketRewardDialog>(host)
        val money = reward.text(R.id.c0)
        assertTrue(money, money in listOf("0.30", "0.50", "0.88", "1.00", "1.88"))
        assertEquals(money.toDouble(), RedPacketManager.rewardHistory!!.single().amount, 0.0)
        // The reward dialog's l click ends with RedPacketActivity started.
        reward.requireView().findViewById<View>(R.id.l).performClick()
        assertTrue(idleUntil(tickMs = 20) { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(RedPacketActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun dialogsSwallowBackAndCanBeShownAgain() {
        val controller = open()
        val page = controller.get()
        val sign = dialog<QQClearDialog>(page)
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // The dialog consumes back and stays shown; k dismisses it, and the same fragment can be
        // shown again under the tag "again".
        assertTrue(sign.dialog!!.dispatchKeyEvent(back))
        assertTrue(sign.dialog!!.isShowing)
        sign.requireView().findViewById<View>(R.id.k).performClick()
        idleFor(50)
        assertFalse(sign.isAdded)
        sign.show(page.supportFragmentManager, "again")
        idleFor(50)
        assertTrue(sign.isAdded)
        assertNotNull(sign.dialog)
        // After recreate the fragment is restored under the same tag, with its l view visible.
        controller.recreate()
        idleFor(50)
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("again")!!.requireView().findViewById<View>(R.id.l).isShown)
    }
}
