/*
 * Declares the Retrofit endpoints the ad code calls. Four fetch one ad format each: splash, feed,
 * interstitial and rewarded video. One fetches the loop-play config. Four send reports: load data,
 * behaviour, CPM and app launch. Every call is a suspend POST whose form fields come from the
 * caller's map, and every reply is wrapped in BaseResponse.
 */
package com.welveno.ad.net

import java.util.HashMap
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface AdApiService {
    //    开屏广告
    @POST("https://report-api.example/app/ad/randomAdSplash")
    @FormUrlEncoded
    suspend fun randomAdSplash(@FieldMap params: HashMap<String, String>): BaseResponse<SplashBean?>
    //    信息流广告
    @POST("https://report-api.example/app/ad/randomAdFeed")
    @FormUrlEncoded
    suspend fun randomAdFeed(@FieldMap params: HashMap<String, String>): BaseResponse<FeedBean>
    //    插屏广告
    @POST("https://report-api.example/app/ad/randomAdInsert")
    @FormUrlEncoded
    suspend fun randomAdInsert(@FieldMap params: HashMap<String, String>): BaseResponse<InsertBean?>
    //    激励视频广告
    @POST("https://report-api.example/app/ad/randomAdVideo")
    @FormUrlEncoded
    suspend fun randomAdVideo(@FieldMap params: HashMap<String, String>): BaseResponse<VideoBean>
    //   上报数据
    @POST("https://report-api.example/v3/report/reportLoadData")
    @FormUrlEncoded
    suspend fun reportLoadData(@FieldMap params: HashMap<String, String>): BaseResponse<out Any>
    //   上报行为
    @POST("https://report-api.example/v3/report/behavior")
    @FormUrlEncoded
    suspend fun reportBehavior(@FieldMap params: HashMap<String, String>): BaseResponse<out Any>
    //   上报cpm
    @POST("https://report-api.example/v3/report/reportCpm")
    @FormUrlEncoded
    suspend fun reportCpm(@FieldMap params: HashMap<String, String>): BaseResponse<out Any>
    //    环图广告
    @POST("https://report-api.example/app/ad/getShuquAdPlayConfig")
    @FormUrlEncoded
    suspend fun getAdLoopPlayConfig(
        @FieldMap params: HashMap<String, String>
    ): BaseResponse<AdLoopPlayBean>
    //   激活app
    @POST("https://report-api.example/v3/report/launch")
    @FormUrlEncoded
    suspend fun launchApp(@FieldMap params: HashMap<String, String>): BaseResponse<ReportBehaviorBean>
}
