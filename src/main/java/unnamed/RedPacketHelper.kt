package unnamed

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.welveno.startover_lib.repository.bean.RewardHistoryModel
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.random.Random

/** The new-user red packet: its amounts, the one drawn, and the user's clicks on it. */
object RedPacketHelper {
    /**
     * Fixed amounts. getProblemList returns this same list.
     */
    private val AMOUNTS = listOf(0.3, 0.5, 0.88, 1.0, 1.88)
    private const val KEY_CLICKS = "new_user_clicks"
    private const val KEY_MONEY = "new_user_money"
    private const val KEY_INDEX = "new_user_index"

    private val prefs get() = Utils.getApp().getSharedPreferences("red_packet", Context.MODE_PRIVATE)

    /**
     * Counted in the red_packet store, which RedPacketManager also uses, so it survives restarts.
     */
    fun userClick() {
        prefs.edit().putInt(KEY_CLICKS, prefs.getInt(KEY_CLICKS, 0) + 1).apply()
    }

    fun getProblemList(): List<Double> = AMOUNTS

    /** A random index into list, null when it is empty. */
    fun getRandomIndex(list: List<Double>): Int? = if (list.isEmpty()) null else Random.nextInt(list.size)

    /** A random amount of list, 0.0 when it is empty. */
    fun getRedPacketMoney(list: List<Double>): Double = if (list.isEmpty()) 0.0 else list.random()

    /** Records the amount the user got and the index drawn with it. */
    fun setRedPacketMoney(amount: Double, question: Int, list: List<Double>) {
        // Stored as text, since SharedPreferences has no Double type.
        prefs.edit().putString(KEY_MONEY, amount.toString()).putInt(KEY_INDEX, question).apply()
    }

    /** Two decimals, cut rather than rounded. */
    fun formatMoney(amount: Double): Double = BigDecimal.valueOf(amount).setScale(2, RoundingMode.FLOOR).toDouble()

    /** Appends list to the stored reward history. */
    fun saveRewardHistry(list: ArrayList<RewardHistoryModel>) {
        // Reads the whole history, appends list and writes it all back. A history never saved
        // starts empty. The new entries go last, and RewardHistoryAdapter shows them first.
        RedPacketManager.saveRewardHistory((RedPacketManager.rewardHistory ?: ArrayList()).apply { addAll(list) })
    }
}
