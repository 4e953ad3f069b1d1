/*
 * The outcome of a request: its data, a server error code with message, or a thrown exception.
 */
package com.welveno.startover_lib.net

sealed class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()
    class Failure(val code: Int, val errorMsg: String) : Result<Nothing>()
    class Error(val throwable: Throwable) : Result<Nothing>()
}
