/*
 * Binds reward records to rows showing the date and a "+" amount, floored to two decimals by
 * RedPacketManager.formatMoney. The list passed to the constructor is the adapter's own storage:
 * setList clears and refills it in place, so the caller's list changes too.
 */
package com.welveno.startover_lib.redpacket

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welveno.startover_lib.R
import com.welveno.startover_lib.repository.bean.RewardHistoryModel
import unnamed.RedPacketManager

/** The reward history of the red-packet page, newest first. */
class RewardHistoryAdapter(private val items: ArrayList<RewardHistoryModel>) :
    RecyclerView.Adapter<RewardHistoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.tv_history_date)
        val amount: TextView = view.findViewById(R.id.tv_history_amount)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: ArrayList<RewardHistoryModel>?) {
        items.clear()
        // asReversed is only a view, and addAll copies it, so later changes to list do not reach
        // the adapter. [a, b, c] shows c first, and a null list leaves the adapter empty.
        list?.let { items.addAll(it.asReversed()) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_reward_history, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.date.text = items[position].date
        // formatMoney floors rather than rounds: 1.999 shows as +1.99.
        holder.amount.text = "+" + RedPacketManager.formatMoney(items[position].amount)
    }

    override fun getItemCount(): Int = items.size
}
