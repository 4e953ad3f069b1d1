/*
 * Writes Android log lines whose tag starts with the calling method, file and line, plus a marker
 * for main-thread calls. Every public level method ends in one of two private log overloads, which
 * build the tag through formatTag. The overloads without a tag use SQAdManager.TAG_PREFIX.
 */
package com.welveno.ad.util

import android.util.Log
import com.welveno.ad.SQAdManager

object LogUtil {

    private fun formatTag(tag: String): String {
        val builder = StringBuilder()
        // Index 3 assumes exactly three LogUtil frames above the caller (formatTag, log, public
        // method), so adding or removing a wrapper layer changes which frame is reported.
        val stackTraceElements = Throwable().stackTrace
        val size = stackTraceElements.size
        var fileName = "Unknown-File"
        var methodName = "Unknown"
        var line = -1
        // With four frames or fewer, the defaults stay and the line is -1.
        if (size > 3) {
            fileName = stackTraceElements[3].fileName ?: fileName
            methodName = stackTraceElements[3].methodName ?: methodName
            line = stackTraceElements[3].lineNumber
        }
        // For example, a call from onCreate at MainActivity.kt:42 on the main thread with tag AD
        // gives ★onCreate(MainActivity.kt:42) AD.
        builder.append(if ("main" == Thread.currentThread().name) '★' else '☆')
            .append(methodName).append('(')
            .append(fileName).append(":").append(line).append(") $tag")
        return builder.toString()
    }

    fun d(content: String) {
        log(Log.DEBUG, content)
    }

    fun e(content: String) {
        log(Log.ERROR, content)
    }

    fun i(content: String) {
        log(Log.INFO, content)
    }


    fun w(content: String) {
        log(Log.WARN, content)
    }

    fun d(tag: String, content: String) {
        log(Log.DEBUG, tag, content)
    }

    fun e(tag: String, content: String) {
        log(Log.ERROR, tag, content)
    }

    fun i(tag: String, content: String) {
        log(Log.INFO, tag, content)
    }

    fun w(tag: String, content: String) {
        log(Log.WARN, tag, content)
    }

    /**
     * The whole stack trace text becomes the message, logged at error level under the prefix tag.
     */
    fun e(tr: Throwable) {
        e(Log.getStackTraceString(tr))
    }

    private fun log(level: Int, content: String) {
        Log.println(level, formatTag(SQAdManager.TAG_PREFIX), content)
    }

    private fun log(level: Int, tag: String, content: String) {
        Log.println(level, formatTag(tag), content)
    }
}
