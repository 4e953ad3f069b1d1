package com.welveno.startover_lib.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import com.welveno.ad.SQAdManager;
import com.welveno.ad.rewardvideo.Extension_FunKt;
import com.welveno.ad.util.LogUtil;

import unnamed.DeviceInfo;

public final class RequestInterceptor implements Interceptor {
    @Override
    @NotNull
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request requestOrigin = chain.request();
        Intrinsics.checkNotNullExpressionValue(requestOrigin, "chain.request()");
        if (Intrinsics.areEqual("POST", requestOrigin.method())) {
            RequestBody oldBody = requestOrigin.body();
            if (oldBody instanceof FormBody) {
                HashMap<String, Object> params = new HashMap<>();
                FormBody formBody = (FormBody) oldBody;
                int size = formBody.size();
                for (int i = 0; i < size; i++) {
                    String encodedName = formBody.name(i);
                    Intrinsics.checkNotNullExpressionValue(encodedName, "formBody.name(i)");
                    String encodedValue = formBody.value(i);
                    Intrinsics.checkNotNullExpressionValue(encodedValue, "formBody.value(i)");
                    params.put(encodedName, encodedValue);
                }

                HashMap packageParams = requestCommonParams(params);

                RequestBody MultipartBody =
                        RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(packageParams));
                Request newRequest = requestOrigin.newBuilder()
                        .post(MultipartBody)
                        .build();
                LogUtil.INSTANCE.d("adinit", "params：" + new Gson().toJson(packageParams));
                Response response = chain.proceed(newRequest);
                Intrinsics.checkNotNullExpressionValue(response, "chain.proceed(request)");
                return response;
            }
        }
        Response response2 = chain.proceed(requestOrigin);
        Intrinsics.checkNotNullExpressionValue(response2, "chain.proceed(requestOrigin)");
        return response2;
    }

    private final HashMap<String, Object> requestCommonParams(HashMap<String, Object> params) {
        params.put("version", SQAdManager.INSTANCE.getAdConfig().getVersion());
        params.put("channel", SQAdManager.INSTANCE.getAdConfig().getChannel());
        params.put("appClient", SQAdManager.INSTANCE.getAdConfig().getAppClient());
        params.put("projectId", SQAdManager.INSTANCE.getAdConfig().getProjectId());
        params.put("realChannel", SQAdManager.INSTANCE.getAdConfig().getRealChannel());
        long currentTime = System.currentTimeMillis() / ((long) 1000);
        long deviceStartTime = DeviceInfo.INSTANCE.getDeviceStartTime();
        String model = Extension_FunKt.getPhoneModel();
        params.put("currentTime", Long.valueOf(currentTime));
        params.put("deviceStartTime", Long.valueOf(deviceStartTime));
        params.put("model", String.valueOf(model));
        return params;
    }
}
