package com.welveno.startover_lib.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.Logger;

@Metadata(d1 = {"\u0000,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0010\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0016JH\u0010\u0007\u001a\u001e\u0012\u0004\u0012\u00020\t\u0012\u0004\u0012\u00020\n0\bj\u000e\u0012\u0004\u0012\u00020\t\u0012\u0004\u0012\u00020\n`\u000b2\"\u0010\f\u001a\u001e\u0012\u0004\u0012\u00020\t\u0012\u0004\u0012\u00020\n0\bj\u000e\u0012\u0004\u0012\u00020\t\u0012\u0004\u0012\u00020\n`\u000bH\u0002¨\u0006\r"}, d2 = {"Lcom/welveno/startover_lib/net/RequestInterceptor;", "Lokhttp3/Interceptor;", "()V", "intercept", "Lokhttp3/Response;", "chain", "Lokhttp3/Interceptor$Chain;", "requestCommonParams", "Ljava/util/HashMap;", "", "", "Lkotlin/collections/HashMap;", "params", "startover_lib_release"}, k = 1, mv = {1, 8, 0}, xi = 48)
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
                    String encodedName = formBody.encodedName(i);
                    Intrinsics.checkNotNullExpressionValue(encodedName, "formBody.encodedName(i)");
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
                Logger.INSTANCE.d("adinit", "params：" + new Gson().toJson(packageParams));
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
        params.put("version", AppConfig.INSTANCE.getConfig().getVersion());
        params.put("channel", AppConfig.INSTANCE.getConfig().getChannel());
        params.put("appClient", AppConfig.INSTANCE.getConfig().getAppClient());
        params.put("projectId", AppConfig.INSTANCE.getConfig().getProjectId());
        params.put("realChannel", AppConfig.INSTANCE.getConfig().getRealChannel());
        long currentTime = System.currentTimeMillis() / ((long) 1000);
        long deviceStartTime = DeviceInfo.INSTANCE.getDeviceStartTime();
        String model = DeviceInfo.INSTANCE.getModel();
        params.put("currentTime", Long.valueOf(currentTime));
        params.put("deviceStartTime", Long.valueOf(deviceStartTime));
        params.put("model", String.valueOf(model));
        return params;
    }
}
