package unnamed

import android.view.View

/**
 * Layouts a host app puts in place of the bundled red-packet ones: set instance to a subclass.
 * A null or 0 layout keeps the bundled one; updateSignView lets a host layout show each sign day.
 */
open class DialogLayoutConfig {
    open fun leaveDialogLayout(): Int? = null
    open fun newUserDialogLayout(): Int? = null
    open fun newUserRewardDialogLayout(): Int? = null
    open fun signAwardLayout(): Int? = null
    open fun withdrawalLayout(): Int? = null
    open fun redPacketLayout(): Int? = null
    /**
     * Called for each sign day. The default does nothing.
     */
    open fun updateSignView(root: View, dayOffset: Int, isToday: Boolean, isSigned: Boolean) {}

    companion object {
        @JvmStatic
        var instance = DialogLayoutConfig()
    }
}
