package com.welveno

import android.app.Application
import android.os.Looper
import com.welveno.ad.net.RetrofitFactory
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** One server replacement for the whole run; the library's requests go to it. */
val server: StubServer by lazy {
    // The property is set as the server starts, so even the first test's requests reach it.
    StubServer.start().also { System.setProperty(RetrofitFactory.SERVER_PROPERTY, it.baseUrl()) }
}

/** Runs block with the library's requests sent to baseUrl instead of the shared server. */
fun <T> sendingTo(baseUrl: String, block: () -> T): T {
    System.setProperty(RetrofitFactory.SERVER_PROPERTY, baseUrl)
    try {
        return block()
    } finally {
        // Restored even when block throws, so later tests hit the shared server again.
        System.setProperty(RetrofitFactory.SERVER_PROPERTY, server.baseUrl())
    }
}

/** A loopback address that nothing listens on, so requests to it fail. */
fun deadUrl() = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort }

/**
 * Points the util libraries at this test's Application: they keep the first one they see in a
 * static, and Robolectric makes a new one for each test. DoKit's copy then tracks the top activity.
 */
fun bindUtils(app: Application) {
    com.blankj.utilcode.util.Utils.init(app)
    com.didichuxing.doraemonkit.util.Utils.init(app)
}

/**
 * Runs main-looper work until done (work on Dispatchers.IO lands from other threads); with tickMs
 * the looper's clock also moves on that much each round, for work posted with a delay.
 */
fun idleUntil(timeoutMs: Long = 10000, tickMs: Long = 0, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // Moving the clock also runs work that falls due; without tickMs only work due now runs.
        if (tickMs > 0) idleFor(tickMs) else shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets IO threads post their results to the looper.
        Thread.sleep(10)
    }
    // One last round runs what arrived during the final sleep before done is read.
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Empties a companion's static collection or counter, so tests in one sandbox start alike. */
fun resetStatic(owner: Class<*>, vararg names: String) {
    for (name in names) {
        val field = owner.getDeclaredField(name).apply { isAccessible = true }
        // Fields of any other type are left as they are.
        when (val value = field.get(null)) {
            is MutableCollection<*> -> value.clear()
            is MutableMap<*, *> -> value.clear()
            is java.util.concurrent.atomic.AtomicInteger -> value.set(0)
        }
    }
}

/** Sets a companion's static final Int, which its class read once from the config; returns the old value. */
fun setStaticInt(owner: Class<*>, name: String, value: Int): Int {
    // Unsafe writes the static final field in place, which plain reflection refuses.
    val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    val field = owner.getDeclaredField(name)
    val base = unsafe.staticFieldBase(field)
    val offset = unsafe.staticFieldOffset(field)
    // The old value is returned so callers can put it back in a finally block.
    return unsafe.getInt(base, offset).also { unsafe.putInt(base, offset, value) }
}
