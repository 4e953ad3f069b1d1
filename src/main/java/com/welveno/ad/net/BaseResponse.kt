package com.welveno.ad.net

/** The envelope every report-api answer comes in. */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T)
