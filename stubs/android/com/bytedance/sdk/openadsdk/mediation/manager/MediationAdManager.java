/*
 * Stand-in for the ad SDK (no ad network is reached): written from the calls this project makes.
 * One manager serves every ad kind: the best ecpm is known once loaded, the shown one once shown.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationAdManager {
    private final MediationAdEcpmInfo ecpm;
    public boolean shown;
    private boolean destroyed;

    public MediationAdManager(MediationAdEcpmInfo ecpm) {
        this.ecpm = ecpm;
    }

    public MediationAdEcpmInfo getBestEcpm() {
        return ecpm;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return shown ? ecpm : null;
    }

    /** Ready until shown or destroyed. */
    public boolean isReady() {
        return !shown && !destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
