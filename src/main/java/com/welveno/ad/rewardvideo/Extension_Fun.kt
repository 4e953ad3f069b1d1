/*
 * Small helpers: a once-a-second countdown launched in a given scope, a color parser with a
 * fallback, and the device model name.
 */
package com.welveno.ad.rewardvideo

import android.graphics.Color
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive

fun countDownCoroutines(total: Int, onTick: (Int) -> Unit, onFinish: () -> Unit, scope: CoroutineScope): Job =
    flow {
        // Counts down to 0 inclusive with a pause after each value, so total 3 ticks 3, 2, 1, 0
        // over about four seconds; onFinish runs only if the flow ends without error while the
        // scope is still active.
        for (i in total downTo 0) {
            emit(i)
            delay(1000)
        }
    }.flowOn(Dispatchers.IO) //  指定上游代码执行所在的Dispatcher  要求在IO线程执行上面定义的代码
        .onCompletion { if (scope.isActive && it == null) onFinish() }
        .onEach {
            onTick(it)
        }.flowOn(Dispatchers.Main) //指定下游代码node在Main线程执行
        .launchIn(scope)


fun String.toColor(defaultColor: Int = Color.WHITE): Int {
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        defaultColor
    }
}

val phoneModel: String
    get() = Build.MODEL
