/*
 * Feeds XMarqueeView with RedPacketMarqueeModel items. onCreateView inflates item_marquee with the
 * constructor's context, and onBindView fills in the icon resource, text and time of the item at
 * position from the adapter's data. Each bind looks the child views up again instead of holding
 * them.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.stx.xmarqueeview.XMarqueeView
import com.stx.xmarqueeview.XMarqueeViewAdapter
import com.welveno.startover_lib.R
import com.welveno.startover_lib.repository.bean.RedPacketMarqueeModel

/** One line a withdrawal: avatar, text and when. */
class MarqueeAdapter(private val context: Context, items: List<RedPacketMarqueeModel>) :
    XMarqueeViewAdapter<RedPacketMarqueeModel>(items) {

    /**
     * attachToRoot is false, so the view is returned unattached for the marquee to add itself.
     */
    override fun onCreateView(parent: XMarqueeView): View =
        LayoutInflater.from(context).inflate(R.layout.item_marquee, parent, false)

    override fun onBindView(view: View, position: Int) {
        val item = data[position]
        view.findViewById<ImageView>(R.id.iv_marquee_icon).setImageResource(item.icon)
        view.findViewById<TextView>(R.id.tv_marquee_text).text = item.text
        view.findViewById<TextView>(R.id.tv_marquee_time).text = item.time
    }
}
