/*
 * Turns Retrofit calls into a three-way Result and lets callers react to each case by chaining.
 * request runs the call on the IO dispatcher and sorts the outcome: a thrown exception becomes
 * Error, code 200 with data becomes Success, and any other code or missing data becomes Failure.
 * The helpers below act only on their own case and return the same Result. apiService and
 * reportApi are shared top-level instances built with the same interceptor.
 */
package com.welveno.startover_lib.net

import com.welveno.ad.net.RetrofitFactory
import com.welveno.ad.util.LogUtil
import com.welveno.startover_lib.repository.api.ReportApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

/**
 * Code used for a Failure when a 200 response carries null data, so it stays apart from the
 * server's own codes.
 */
const val DATA_NULL_CODE = -10001

const val SUCCESS_CODE = 200

private const val API_HOST = "https://main.example"
private const val REPORT_API = "https://stats.example"

// 创建 Retrofit 数据请求对象
val apiService = RetrofitFactory.instance.create(API_HOST, ApiService::class.java, RequestInterceptor())

// 打点上报 api 对象
val reportApi = RetrofitFactory.instance.create(REPORT_API, ReportApi::class.java, RequestInterceptor())

/**
 * 封装一个请求函数
 * [T] 为数据类型
 * [BaseResponse<T>] 是 Retrofit 所返回的数据类型
 * 这里最后返回的是 Result<T>
 */
suspend fun <T : Any> request(block: suspend () -> BaseResponse<T>): Result<T> {
    // runCatching 会执行一个代码块，如果成功执行没有错误发生则返回 Result 成功数据，如果有错误则返回错误
    runCatching {
        // 切换到 IO 线程执行网络请求
        withContext(Dispatchers.IO) {
            // 在启动的协程中执行请求数据的方法
            block()
        }
    }.onSuccess {
        // 只要是网络请求成功了，走到这里没有任何异常抛出，那么即便是返回的数据结构里面的有业务错误，也算是成功了
        return if (SUCCESS_CODE == it.code) {   // 如果是业务成功，则返回数据
            // A 200 with null data still counts as Failure, so Success never wraps null.
            if (null != it.data) Result.Success(it.data!!)
            else Result.Failure(DATA_NULL_CODE, "返回数据错误")
        } else {
            // Any other code goes through as is; for example, code 401 with its msg gives
            // Failure(401, msg).
            Result.Failure(it.code, it.msg)
        }
    }.onFailure {
        // 请求失败了走到这里，返回错误；协程取消照常抛出
        if (it is CancellationException) throw it
        LogUtil.i("网络流程出现问题 : ${it.localizedMessage.orEmpty()}")
        // Every other throwable becomes Error, including network and parsing errors; cancellation
        // was rethrown above so the coroutine still stops.
        return Result.Error(it)
    }
    // 兜底返回一个没有错误信息的 Error
    return Result.Error(RuntimeException())
}

/**
 * Returns the receiver unchanged, so calls chain like request{...}.success{...}.failed{...}; the
 * suspend block lets the callback suspend.
 */
suspend inline fun <reified T : Any> Result<T>.success(block: suspend (T) -> Unit): Result<T> {
    if (this is Result.Success) {
        block(data)
    }
    return this
}

suspend inline fun <reified T : Any> Result<T>.failed(block: suspend (Int, String) -> Unit): Result<T> {
    if (this is Result.Failure) {
        block(code,errorMsg)
    }
    return this
}

suspend inline fun <reified T : Any> Result<T>.error(block: suspend (Throwable) -> Unit): Result<T> {
    if (this is Result.Error) {
        block(throwable)
    }
    return this
}

suspend inline fun <reified T : Any> Result<T>.failedAndError(block: suspend () -> Unit): Result<T> {
    // Runs once for either non-success case, without passing the code or the throwable.
    if ((this is Result.Failure) || (this is Result.Error)) {
        block()
    }
    return this
}

/**
 * 不接受错误回调的版本，缺省的统一错误处理，都是网络要么成功，要么报错
 */

fun <T> Result<T>.defaultFailed(): Result<T> {
    if (this is Result.Failure) {
        LogUtil.i("startover_http ： ${this.errorMsg}")
    }
    return this
}

fun <T> Result<T>.defaultError(): Result<T> {
    if (this is Result.Error) {
        // HttpException must stay ahead of the RuntimeException branch, since it is a
        // RuntimeException subclass and would otherwise never reach its own case.
        when (throwable) {
            is HttpException -> {
                throwable.message().toString().let {
                    LogUtil.d("startover_http",it)
                }
            }

            is RuntimeException -> {
                LogUtil.d("startover_http", "运行异常,$throwable")
            }

            is ConnectException -> {
                LogUtil.d("startover_http", "服务器请求超时")
            }

            is SocketTimeoutException -> {
                LogUtil.d("startover_http", "服务器响应超时")
            }

            is SSLHandshakeException -> {
                LogUtil.d("startover_http", "安全证书异常")
            }

            is UnknownHostException -> {
                LogUtil.d("startover_http", "未知的主机或服务器")
            }
            else -> {
                LogUtil.d("startover_http", "网络出现点问题")
            }
        }
    }
    return this
}

fun <T> Result<T>.defaultFailedAndError(): Result<T> {
    // Each helper acts only on its own case, so at most one of them logs.
    defaultFailed().defaultError()
    return this
}
