/*
 * Robolectric tests that check helpers by their results: a trellis filling middle nodes from fixed
 * boundary nodes, a bit writer, crash unique keys, message dispatch codes, encoder descriptors, a
 * per-thread long, and a native CPU-info provider compared with the machine's /proc and /sys
 * files. The CPU test needs the native library already built under target/native.
 */
package unnamed

import com.apm.insight.CrashType
import com.apm.insight.entity.Header
import com.welveno.android.sysinfo.CpuDataNativeProvider
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Sizes(n) is paired with n middle nodes, such as rows 1 and 2 between boundary nodes 0 and 3.
     */
    private class Sizes(private val rows: Int) : Config {
        override fun stateCount() = rows
        override fun maxBits() = 3
        override fun maxDepth() = 1
    }

    /**
     * Sets bit v for each value, so bits(5, 7) = 32 + 128 = 160.
     */
    private fun bits(vararg values: Int) = values.fold(0) { mask, v -> mask or (1 shl v) }

    /**
     * Preset boundary node: each cell's mask 0xFF covers values 0 to 7.
     */
    private fun fixed(vararg values: Int) = NodeImpl(Array(values.size) { Cell(0, 0xFF, "b$it").apply { setValue(values[it]) } })

    @Test
    fun trellisResolvesCellsFromItsBoundariesAndNeighbours() {
        val row1 = NodeImpl(arrayOf(Cell(1, bits(2, 3), "a"), Cell(1, bits(6), "b"), Cell(4, bits(7), "c")))
        val row2 = NodeImpl(arrayOf(Cell(2, bits(3), "d"), Cell(3, bits(5, 6), "e"), Cell(3, bits(5, 7), "f")))
        val trellis = Trellis(Sizes(2), object : Tracker {})
        listOf(fixed(2, 5, 1), row1, row2, fixed(2, 6, 3)).forEachIndexed { i, node -> trellis.setNode(i, node) }
        val nodes = trellis.solve()
        // a allows 2 or 3, and the top holds 2; b allows only 6, the bottom's value; c allows only
        // 7, which neither boundary holds (1 and 3), so it stays at -1.
        assertEquals(listOf(2, 6, -1), nodes[1].cells().map { it.value() })
        assertNull(nodes[2].cells()[0])
        // f allows 5 or 7 against boundaries 1 and 3, yet it is expected at 5, the value of its
        // neighbour e.
        assertEquals(listOf(5, 5), nodes[2].cells().drop(1).map { it!!.value() })
        assertFalse(nodes[1].cells()[2].isResolved())
    }

    @Test
    fun trellisWithoutABottomNodeOffersTheTopOnly() {
        val trellis = Trellis(Sizes(1), object : Tracker {})
        // 12 lies outside bits 0 to 7, and this cell is expected to read -1 after solve.
        trellis.setNode(0, fixed(4, 9).apply { cells()[1].setValue(12) })
        trellis.setNode(1, NodeImpl(arrayOf(Cell(0, bits(4), "x"), Cell(0, bits(1), "y"))))
        trellis.solve()
        assertEquals(4, trellis.getNode(1).cells()[0].value())
        assertEquals(-1, trellis.getNode(0).cells()[1].value())
        assertFalse(trellis.getNode(1).cells()[1].isResolved())
    }

    @Test
    fun trellisWithoutATopNodeOffersTheBottomOnly() {
        val trellis = Trellis(Sizes(1), object : Tracker {})
        // With no top node, x takes 4 from the bottom, while y allows only 1, not the 5 below, and
        // stays unresolved.
        trellis.setNode(1, NodeImpl(arrayOf(Cell(0, bits(4), "x"), Cell(0, bits(1), "y"))))
        trellis.setNode(2, fixed(4, 5))
        trellis.solve()
        assertEquals(4, trellis.getNode(1).cells()[0].value())
        assertFalse(trellis.getNode(1).cells()[1].isResolved())
    }

    @Test
    fun bitWriterFillsFromItsPositionAndExpands() {
        val writer = BitWriter(4)
        writer.fill(true, 2)
        // setBit writes index 3 without moving the position from 2; expand(2) then repeats each
        // bit twice, so 1,1,0,1 becomes 1,1,1,1,0,0,1,1.
        writer.setBit(3, true)
        assertEquals(2, writer.position)
        assertArrayEquals(byteArrayOf(1, 1, 0, 1), writer.bits)
        assertArrayEquals(byteArrayOf(1, 1, 1, 1, 0, 0, 1, 1), writer.expand(2))
    }

    @Test
    fun crashKeysGoIntoTheReportOrItsHeader() {
        val session = SessionStore.getInstance().sessionId
        assertSame(session, SessionStore.getInstance().sessionId)
        val json = JSONObject().put("crash_time", 123L)
        // The key is android, two underscores, the session id, crash_time, then the constant's
        // name JAVA rather than getName()'s java; with a null header it goes into the report.
        CrashUniqueKeys.addUniqueKey(CrashData { json }, null, CrashType.JAVA)
        assertEquals("android__${session}_123_JAVA", json.getString("unique_key"))
        val header = JSONObject()
        val other = JSONObject().put("crash_time", 7L)
        // Given a header, the key goes into the header's JSON instead, and a report without
        // crash_time gets no key.
        CrashUniqueKeys.putUniqueKey(other, Header(header), CrashType.ANR)
        assertEquals("android__${session}_7_ANR", header.getString("unique_key"))
        assertFalse(other.has("unique_key"))
        val noTime = JSONObject()
        CrashUniqueKeys.putUniqueKey(noTime, null, CrashType.NATIVE)
        assertFalse(noTime.has("unique_key"))
    }

    @Test
    fun messagesAnswerEachDispatchCode() {
        val default = ConfigMessage.getDefaultInstance()
        // Code 6 gives the default instance, 1 the byte 1, 3 a MessageInfo with ConfigItem's class
        // at objects[4], 4 a fresh instance and 5 a builder; 2 and 7 give null.
        assertSame(default, default.dispatch(6, null, null))
        assertEquals(1.toByte(), default.dispatch(1, null, null))
        assertNull(default.dispatch(2, null, null))
        val info = default.dispatch(3, null, null) as LiteMessage.MessageInfo
        assertSame(default, info.defaultInstance)
        assertSame(ConfigItem::class.java, info.objects[4])
        assertNotSame(default, default.dispatch(4, null, null))
        assertTrue(default.dispatch(5, null, null) is ConfigMessageBuilder)
        assertNull(default.dispatch(7, null, null))
        assertSame(StatsMessage.getDefaultInstance(), StatsMessage().dispatch(6, null, null))
        assertTrue(StringPairMessage().dispatch(5, null, null) is StringPairMessageBuilder)
    }

    @Test
    fun encodersDeclareTheirFieldsWithTags() {
        val inference = listOf(InferenceEventEncoder.INFERENCE_COMMON_LOG_EVENT_DESCRIPTOR, InferenceEventEncoder.OPTIONS_DESCRIPTOR,
            InferenceEventEncoder.IMAGE_INFO_DESCRIPTOR)
        assertEquals(listOf("inferenceCommonLogEvent", "options", "imageInfo"), inference.map { it.name })
        assertEquals(listOf(listOf(1), listOf(2), listOf(3)), inference.map { it.properties })
        val log = listOf(LogEventEncoder.LOG_EVENT_KEY_DESCRIPTOR, LogEventEncoder.EVENT_COUNT_DESCRIPTOR,
            LogEventEncoder.INFERENCE_DURATION_STATS_DESCRIPTOR)
        assertEquals(listOf("logEventKey", "eventCount", "inferenceDurationStats"), log.map { it.name })
        assertEquals(listOf(listOf(1), listOf(2), listOf(3)), log.map { it.properties })
    }

    @Test
    fun longThreadLocalStartsAtZeroOnEachThread() {
        val local = LongThreadLocal()
        local.set(5L)
        var other: Any? = null
        // join makes the read finish before the assertion; the other thread sees 0, since 5 was
        // set only on this thread.
        Thread { other = local.get() }.apply { start(); join() }
        assertEquals(0L, other)
        assertEquals(5L, local.get())
    }

    @Test
    fun cpuDataComesFromTheMachine() {
        System.load(File("target/native/libcpudata.so").absolutePath)
        CpuDataNativeProvider.initLibrary()
        val cpuinfo = File("/proc/cpuinfo").readText()
        val name = CpuDataNativeProvider.getCpuName()
        assertTrue(name, name.isNotEmpty() && (cpuinfo.contains(name) || name.startsWith("implementer ")))
        // cpu0's L1 data caches come from sysfs, where a size of 32K gives 32 times 1024 = 32768
        // bytes; a null native array counts as no caches.
        val l1d = File("/sys/devices/system/cpu/cpu0/cache").listFiles { f -> f.name.startsWith("index") }!!
            .filter { File(it, "level").readText().trim() == "1" && File(it, "type").readText().trim() == "Data" }
            .map { File(it, "size").readText().trim().removeSuffix("K").toInt() * 1024 }
        assertEquals(l1d, CpuDataNativeProvider.getL1dCaches()?.toList() ?: emptyList<Int>())
        assertNull(CpuDataNativeProvider.getL4Caches())
        val arm = System.getProperty("os.arch").let { it == "aarch64" || it.startsWith("arm") }
        // NEON is expected only on an ARM os.arch whose cpuinfo names neon or asimd as a whole
        // word.
        assertEquals(arm && Regex("\\b(neon|asimd)\\b").containsMatchIn(cpuinfo), CpuDataNativeProvider.hasArmNeon())
    }
}
