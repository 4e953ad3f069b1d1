package unnamed

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welveno.startover_lib.repository.bean.RewardHistoryModel
import com.welveno.startover_lib.repository.bean.SignBean
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

/**
 * Sign-in state of the red-packet page: a seven-day sign list starting on the first day it is read,
 * up to ten signs a day, each worth a tenth of what is left to 100; kept in SharedPreferences.
 */
object RedPacketManager {
    private const val DAYS = 7
    private const val SIGNS_A_DAY = 10
    private const val TARGET = 100.0
    private const val KEY_SIGNS = "sign_list"
    private const val KEY_HISTORY = "reward_history"

    private val gson = Gson()
    /**
     * Same red_packet file as RedPacketHelper, so keys must not clash.
     */
    private val prefs get() = Utils.getApp().getSharedPreferences("red_packet", Context.MODE_PRIVATE)

    /** Today at local midnight. */
    fun todayCalendar(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    val signList: List<SignBean>
        get() {
            // Once stored, the list is never rebuilt, so the seven days stay fixed from the first
            // read.
            prefs.getString(KEY_SIGNS, null)?.let {
                return gson.fromJson(it, object : TypeToken<List<SignBean>>() {}.type)
            }
            // add(DATE) keeps the time of day, so the dates run from today's midnight to the
            // midnight six days later.
            val day = todayCalendar()
            val list = (1..DAYS).map { index ->
                SignBean(day.timeInMillis, index).also { day.add(Calendar.DATE, 1) }
            }
            saveSignList(list)
            return list
        }

    private fun saveSignList(list: List<SignBean>) {
        prefs.edit().putString(KEY_SIGNS, gson.toJson(list)).apply()
    }

    /** Today's entry, or null once the seven days are over. */
    fun currentSign(list: List<SignBean>): SignBean? {
        val today = todayCalendar().timeInMillis
        // Matches today's local midnight exactly.
        return list.firstOrNull { it.date == today }
    }

    /** The award of the next sign: a tenth of what is left to 100, 0.0 when none is due. */
    fun calcAward(list: List<SignBean>): Double {
        val current = currentSign(list) ?: return 0.0
        // After ten signs in a day, nothing more is due until the next day.
        if (current.signCount >= SIGNS_A_DAY) return 0.0
        // Nothing signed gives 100 / 10 = 10.00, then 9.00, 8.10, 7.29, and so on. Cutting to
        // cents makes the award 0.00 once less than 0.10 is left, so the total never reaches 100.
        return floor(BigDecimal.valueOf(TARGET).subtract(sum(list)).toDouble() / 10)
    }

    /**
     * The change goes through BigDecimal, so 0.1 + 0.2 stays 0.3. sign must be an entry of list,
     * because only list is saved.
     */
    fun applySign(award: Double, sign: SignBean, list: List<SignBean>) {
        sign.isSign = true
        sign.signCount++
        sign.awardSize = BigDecimal.valueOf(sign.awardSize).add(BigDecimal.valueOf(award)).toDouble()
        saveSignList(list)
    }

    /** The money collected so far, toward 100. */
    val progress: Double get() = sum(signList).toDouble()

    /**
     * Adds every day's awardSize in BigDecimal to avoid binary drift.
     */
    private fun sum(list: List<SignBean>): BigDecimal =
        list.fold(BigDecimal.ZERO) { total, sign -> total.add(BigDecimal.valueOf(sign.awardSize)) }

    /**
     * Null until a history has been saved.
     */
    val rewardHistory: ArrayList<RewardHistoryModel>?
        get() = prefs.getString(KEY_HISTORY, null)?.let {
            gson.fromJson(it, object : TypeToken<ArrayList<RewardHistoryModel>>() {}.type)
        }

    fun saveRewardHistory(list: ArrayList<RewardHistoryModel>) {
        prefs.edit().putString(KEY_HISTORY, gson.toJson(list)).apply()
    }

    /** Two decimals, cut rather than rounded: 12.349 gives "12.34". */
    fun formatMoney(amount: Double): String =
        BigDecimal.valueOf(amount).setScale(2, RoundingMode.FLOOR).toPlainString()

    /**
     * Cuts to cents and parses back, so 8.109 becomes "8.10" and then 8.1.
     */
    private fun floor(amount: Double): Double = formatMoney(amount).toDouble()
}
