package com.welveno.startover_lib.net

/** The envelope every main/stats answer comes in. */
class BaseResponse<T>(val code: Int, val msg: String, val data: T?)
