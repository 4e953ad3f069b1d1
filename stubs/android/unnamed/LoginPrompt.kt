/*
 * Stand-in for the host app's sign-in prompt: this library has no sign-in, so the user counts as
 * signed in and the flow goes on at once.
 */
package unnamed

import android.app.Activity

object LoginPrompt {
    fun show(activity: Activity, needLogin: Boolean, onDialogClose: () -> Unit) {
        onDialogClose()
    }
}
