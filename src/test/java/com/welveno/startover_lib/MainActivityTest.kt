/*
 * Builds MainActivity and checks that the content frame holds one view, that the activity_main
 * name resolves to R.layout.activity_main, and that the current process name equals the package
 * name.
 */
package com.welveno.startover_lib

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsActivityMain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(1, content.childCount)
        assertEquals(R.layout.activity_main, activity.resources.getIdentifier("activity_main", "layout", activity.packageName))
        assertEquals(com.didichuxing.doraemonkit.util.ProcessUtils.getCurrentProcessName(), activity.packageName)
    }
}
