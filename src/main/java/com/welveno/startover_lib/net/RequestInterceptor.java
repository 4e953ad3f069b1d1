package com.welveno.startover_lib.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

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
        Request requestOrigin = chain.request();
        if ("POST".equals(requestOrigin.method())) {
            RequestBody oldBody = requestOrigin.body();
            if (oldBody instanceof FormBody) {
                HashMap<String, Object> params = new HashMap<>();
                FormBody formBody = (FormBody) oldBody;
                int size = formBody.size();
                for (int i = 0; i < size; i++) {
                    params.put(formBody.name(i), formBody.value(i));
                }

                HashMap<String, Object> packageParams = requestCommonParams(params);

                RequestBody jsonBody =
                        RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(packageParams));
                Request newRequest = requestOrigin.newBuilder()
                        .post(jsonBody)
                        .build();
                LogUtil.INSTANCE.d("adinit", "params：" + new Gson().toJson(packageParams));
                return chain.proceed(newRequest);
            }
        }
        return chain.proceed(requestOrigin);
    }

    private final HashMap<String, Object> requestCommonParams(HashMap<String, Object> params) {
        params.put("version", SQAdManager.INSTANCE.getAdConfig().getVersion());
        params.put("channel", SQAdManager.INSTANCE.getAdConfig().getChannel());
        params.put("appClient", SQAdManager.INSTANCE.getAdConfig().getAppClient());
        params.put("projectId", SQAdManager.INSTANCE.getAdConfig().getProjectId());
        params.put("realChannel", SQAdManager.INSTANCE.getAdConfig().getRealChannel());
        long currentTime = System.currentTimeMillis() / 1000L;
        long deviceStartTime = DeviceInfo.INSTANCE.getDeviceStartTime();
        String model = Extension_FunKt.getPhoneModel();
        params.put("currentTime", currentTime);
        params.put("deviceStartTime", deviceStartTime);
        params.put("model", model);
        return params;
    }
}
