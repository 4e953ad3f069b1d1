/*
 * A static screen that only inflates activity_red_packet_rule, with no state, data or listeners of
 * its own.
 */
package com.welveno.startover_lib.redpacket

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welveno.startover_lib.R

/** Shows the rules of the red-packet sign-in. */
class RedPacketRuleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_rule)
    }
}
