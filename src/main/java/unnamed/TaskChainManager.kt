package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.Utils
import com.welveno.startover_lib.redpacket.RedPacketActivity
import com.welveno.startover_lib.taskchain.TaskType

/** Counts the tasks the user has done and opens a task's page. */
class TaskChainManager private constructor() {

    /**
     * Looked up on each use, so Utils must hold the app before the first call.
     */
    private val prefs get() = Utils.getApp().getSharedPreferences("task_chain", Context.MODE_PRIVATE)

    /** Counts one more completion of type. */
    fun track(type: TaskType) {
        // Counts are stored under the enum constant's name; renaming a constant starts its count
        // again at 0.
        prefs.edit().putInt(type.name, prefs.getInt(type.name, 0) + 1).apply()
    }

    /** Called from a dialog of a task; with jump the task's page is opened from view. */
    fun onJumpPageTask(view: View, dialog: DialogFragment, type: TaskType, jump: Boolean) {
        if (!jump) return
        // Used as a value, so every TaskType needs a branch here before the code compiles.
        val page = when (type) {
            TaskType.RED_PACKET -> RedPacketActivity::class.java
        }
        view.context.startActivity(Intent(view.context, page))
    }

    companion object {
        val instance by lazy { TaskChainManager() }
    }
}
