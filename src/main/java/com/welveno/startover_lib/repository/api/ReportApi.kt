/*
 * Declares suspending calls that each pair a path string with the same three annotations, send a
 * parameter map, and return a BaseResponse typed for that endpoint. Every call except eventReport
 * defaults its map to an empty HashMap, so callers can invoke those calls with no arguments.
 */
package com.welveno.startover_lib.repository.api

import com.welveno.startover_lib.net.BaseResponse
import com.welveno.startover_lib.repository.bean.AdConfigBean
import com.welveno.startover_lib.repository.bean.BlackBean
import com.welveno.startover_lib.repository.bean.ReportIpBean
import com.welveno.startover_lib.repository.bean.ServiceTimeBean
import unnamed.kt0
import unnamed.mo2
import unnamed.qx0
import unnamed.rj2

/**
 * Map value types differ between calls: getAdSwitchV4, getAdSwitchV5 and reportSysInfo take String
 * values, while the other calls accept Any. Callers must build the matching map type.
 */
interface ReportApi {

    /**
     * 获取地址
     */
    @mo2("reportIp/report")
    @qx0
    @rj2
    suspend fun doReportIpReport(@kt0 params: HashMap<String, Any> = HashMap()): BaseResponse<ReportIpBean>

    /**
     * 事件上报
     */
    @mo2("report/eventReport")
    @qx0
    @rj2
    suspend fun eventReport(@kt0 params: HashMap<String, Any>): BaseResponse<Any>

    /**
     * 获取广告配置
     */
    @mo2("/ad/getAdSwitchV4")
    @qx0
    @rj2
    suspend fun getAdSwitchV4(@kt0 params: HashMap<String, String> = HashMap()): BaseResponse<AdConfigBean>

    /**
     * 上报设备信息
     */
    @mo2("/ad/saveDeviceInfo")
    @qx0
    @rj2
    suspend fun reportSysInfo(@kt0 params: HashMap<String, String> = HashMap()): BaseResponse<Any>

    /**
     * 获取广告配置
     */
    @mo2("/ad/getAdSwitchV5")
    @qx0
    @rj2
    suspend fun getAdSwitchV5(@kt0 params: HashMap<String, String> = HashMap()): BaseResponse<AdConfigBean>

    /**
     * 获取黑名单
     */
    @mo2("ad/oaidOrSerialIdBlack")
    @qx0
    @rj2
    suspend fun getBlackId(@kt0 params: HashMap<String, Any> = HashMap()): BaseResponse<BlackBean>

    /**
     * 获取当前时间
     */
    @mo2("tools/getCurrentTime")
    @qx0
    @rj2
    suspend fun getTime(@kt0 params: HashMap<String, Any> = HashMap()): BaseResponse<ServiceTimeBean>
}
