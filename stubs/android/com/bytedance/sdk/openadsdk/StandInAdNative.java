/*
 * Stand-in for the ad SDK (no ad network is reached): written from the calls this project makes.
 * Each load answers on the main thread with one ad whose ecpm is drawn between 10 and 100, unless a
 * test set it; showing an ad plays its callbacks (show, reward, close) on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdManager;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.function.Consumer;

final class StandInAdNative implements TTAdNative {
    /** How long a shown splash stays before it closes by itself. */
    static final long SPLASH_MILLIS = 3000;
    private static final Random RANDOM = new Random();

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private static MediationAdManager manager() {
        String ecpm = TTAdSdk.nextEcpm();
        // Unless a test queued an ecpm, one is made up rather than reported by mediation: a
        // nextInt(9000) of 4521 gives 10 + 45.21 = "55.21", so values run from 10.00 to 99.99.
        if (ecpm == null) ecpm = String.format(Locale.US, "%.2f", 10 + RANDOM.nextInt(9000) / 100.0);
        return new MediationAdManager(new MediationAdEcpmInfo("pangle", ecpm));
    }

    private static void post(Runnable action) {
        TTAdSdk.MAIN.post(action);
    }

    /** Answers with the error a test queued for the next load, if any. */
    private static boolean failed(Consumer<CSJAdError> onError) {
        CSJAdError error = TTAdSdk.nextLoadError();
        if (error == null) return false;
        post(() -> onError.accept(error));
        return true;
    }

    @Override
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        // timeoutMs is ignored and no request is made, while the real SDK loads over the network
        // and honours that timeout.
        if (failed(listener::onSplashLoadFail)) return;
        SplashAd ad = new SplashAd(context);
        CSJAdError renderError = TTAdSdk.nextRenderError();
        post(() -> {
            listener.onSplashLoadSuccess(ad);
            if (renderError != null) listener.onSplashRenderFail(ad, renderError);
            else listener.onSplashRenderSuccess(ad);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (failed(e -> listener.onError(e.getCode(), e.getMsg()))) return;
        RewardAd ad = new RewardAd();
        post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (failed(e -> listener.onError(e.getCode(), e.getMsg()))) return;
        FullScreenAd ad = new FullScreenAd();
        post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (failed(e -> listener.onError(e.getCode(), e.getMsg()))) return;
        FeedAd ad = new FeedAd(context);
        post(() -> listener.onFeedAdLoad(Collections.singletonList(ad)));
    }

    static final class SplashAd implements CSJSplashAd {
        private final MediationAdManager manager = manager();
        private final Context context;
        private SplashAdListener listener;

        SplashAd(Context context) {
            this.context = context;
        }

        @Override
        public MediationAdManager getMediationManager() {
            return manager;
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            TextView view = new TextView(context);
            view.setText("开屏广告");
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            view.setTextColor(Color.WHITE);
            container.addView(view, new ViewGroup.LayoutParams(-1, -1));
            view.setOnClickListener(v -> {
                if (listener != null) listener.onSplashAdClick(this);
            });
            manager.shown = true;
            post(() -> {
                if (listener != null) listener.onSplashAdShow(this);
            });
            TTAdSdk.MAIN.postDelayed(() -> {
                if (listener != null) listener.onSplashAdClose(this, 1);
            }, SPLASH_MILLIS);
        }
    }

    static final class RewardAd implements TTRewardVideoAd {
        private final MediationAdManager manager = manager();
        private RewardAdInteractionListener listener;

        @Override
        public MediationAdManager getMediationManager() {
            return manager;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            manager.shown = true;
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            // The real SDK fires these as the video plays. Here every callback fires in one
            // main-thread task, and the reward is always granted.
            post(() -> {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, 1, "reward", 0, "");
                l.onRewardArrived(true, 0, new Bundle());
                l.onAdClose();
            });
        }
    }

    static final class FullScreenAd implements TTFullScreenVideoAd {
        private final MediationAdManager manager = manager();
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public MediationAdManager getMediationManager() {
            return manager;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            manager.shown = true;
            FullScreenVideoAdInteractionListener l = listener;
            if (l == null) return;
            post(() -> {
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            });
        }
    }

    static final class FeedAd implements TTFeedAd {
        private final MediationAdManager manager = manager();
        private final LinearLayout view;
        private TTAdDislike.DislikeInteractionCallback dislike;
        private MediationExpressRenderListener renderListener;

        FeedAd(Context context) {
            view = new LinearLayout(context);
            TextView text = new TextView(context);
            text.setText("信息流广告");
            text.setTextColor(Color.rgb(0x22, 0x22, 0x22));
            TextView close = new TextView(context);
            close.setText("不感兴趣");
            close.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            view.addView(text, new LinearLayout.LayoutParams(0, -2, 1));
            view.addView(close);
            view.setOnClickListener(v -> {
                if (renderListener != null) renderListener.onAdClick();
            });
            close.setOnClickListener(v -> {
                if (dislike != null) dislike.onSelected(0, "不感兴趣", false);
            });
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public MediationAdManager getMediationManager() {
            return manager;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            dislike = callback;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            renderListener = listener;
        }

        @Override
        public void render() {
            MediationExpressRenderListener l = renderListener;
            if (l == null) return;
            post(() -> {
                // Rendering always succeeds with sizes -1 by -2 and counts as shown at once,
                // whereas the real SDK reports the measured ad size.
                l.onRenderSuccess(view, -1, -2, true);
                manager.shown = true;
                l.onAdShow();
            });
        }

        @Override
        public void destroy() {
            manager.destroy();
        }
    }
}
