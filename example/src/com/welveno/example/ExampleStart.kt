/*
 * Drives two library screens under Robolectric against a local stub server and records what they
 * show. The class setup starts StubServer and publishes its base URL through the system property
 * named by RetrofitFactory.SERVER_PROPERTY before the test method builds any activity; the class
 * teardown stops it. start builds each activity, and show drains the main looper and passes the
 * activity's window, then each dialog fragment's window, to report. report prints the visible text
 * and writes a PNG.
 */
package com.welveno.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.welveno.ad.net.RetrofitFactory
import com.welveno.startover_lib.MainActivity
import com.welveno.startover_lib.redpacket.RedPacketActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The start command: the server replacement on a free loopback port, the example app booted under
 * Robolectric, then MainActivity and RedPacketActivity; prints what each shows and saves a PNG of
 * each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {
    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.start()
            // The property is set ahead of both activities, so any lookup of it during their
            // startup sees the stub's address.
            System.setProperty(RetrofitFactory.SERVER_PROPERTY, server.baseUrl())
            println("server replacement at ${server.baseUrl()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Test
    fun start() {
        // setup drives the activity through create, start, postCreate, resume and visible, so it
        // is fully shown before show runs.
        show(Robolectric.buildActivity(MainActivity::class.java).setup().get(), "main")
        show(Robolectric.buildActivity(RedPacketActivity::class.java).setup().get(), "red-packet")
    }

    private fun show(activity: FragmentActivity, name: String) {
        // idle runs every task already posted to the main looper, including work the activity
        // posted while starting, before anything is read.
        shadowOf(Looper.getMainLooper()).idle()
        report("${activity.javaClass.simpleName}", activity.window.decorView, "target/example-$name.png")
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach {
            // A fragment whose dialog or window is null is skipped. Every dialog of one activity
            // writes the same PNG name, so a later dialog overwrites an earlier one.
            val view = it.dialog?.window?.decorView ?: return@forEach
            report("  dialog ${it.javaClass.simpleName}", view, "target/example-$name-dialog.png")
        }
    }

    private fun report(title: String, root: View, png: String) {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // An invisible or gone view is skipped together with all its children, so hidden text
            // is not listed.
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        println("$title shows: ${if (texts.isEmpty()) "(no text)" else texts.joinToString(" | ")}")
        // createBitmap rejects a 0 size, so an unlaid-out root of 0×0 becomes a 1×1 bitmap instead
        // of throwing.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 has no effect. use closes the stream even if
        // compress throws. The target directory must already exist, or opening the stream fails.
        File(png).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$title saved as $png")
    }
}
