/*
 * The outcome of a call: data, a server message, or a thrown exception.
 */
package com.welveno.ad.net

sealed class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()
    class Failure(val msg: String?) : Result<Nothing>()
    class Error(val e: Throwable) : Result<Nothing>()
}
