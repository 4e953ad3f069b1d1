/*
 * Stand-in for the ad SDK (no ad network is reached): written from the calls this project makes.
 * start() succeeds and reports ready; every load answers its listener on the main thread.
 * failNextStart, failNextLoad and failNextRender let a test make the next start, load or splash
 * render fail with a given error; nextAdEcpm sets the ecpm text of the next loaded ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TTAdSdk {
    private static volatile boolean ready;
    private static TTAdConfig config;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Queue<CSJAdError> START_ERRORS = new ConcurrentLinkedQueue<>();
    private static final Queue<CSJAdError> LOAD_ERRORS = new ConcurrentLinkedQueue<>();
    private static final Queue<CSJAdError> RENDER_ERRORS = new ConcurrentLinkedQueue<>();
    private static final Queue<String> ECPMS = new ConcurrentLinkedQueue<>();

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        // Context is ignored here, unlike the SDK, which needs it to initialise.
        config = adConfig;
    }

    public static void start(Callback callback) {
        CSJAdError error = config == null ? new CSJAdError(4000, "init was not called") : START_ERRORS.poll();
        if (error != null) {
            callback.fail(error.getCode(), error.getMsg());
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static void failNextStart(int code, String msg) {
        START_ERRORS.add(new CSJAdError(code, msg));
    }

    public static void failNextLoad(int code, String msg) {
        LOAD_ERRORS.add(new CSJAdError(code, msg));
    }

    static CSJAdError nextLoadError() {
        return LOAD_ERRORS.poll();
    }

    public static void failNextRender(int code, String msg) {
        RENDER_ERRORS.add(new CSJAdError(code, msg));
    }

    static CSJAdError nextRenderError() {
        return RENDER_ERRORS.poll();
    }

    public static void nextAdEcpm(String ecpm) {
        ECPMS.add(ecpm);
    }

    static String nextEcpm() {
        return ECPMS.poll();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
