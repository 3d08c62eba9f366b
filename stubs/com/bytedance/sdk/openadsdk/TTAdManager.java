/*
 * Stand-in for the Pangle ad SDK (not served by any registry; an ad service is not rebuilt): a plain
 * replacement that starts, loads and shows ads at once, with only the members this app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
                // Always succeeds here at once; the real SDK fetches the ad and can call onError.
                final TTRewardVideoAd ad = new TTRewardVideoAd(slot.codeId);
                TTAdSdk.MAIN.post(() -> {
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                });
            }

            @Override
            public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
                TTAdSdk.MAIN.post(() -> {
                    listener.onSplashLoadSuccess();
                    listener.onSplashRenderSuccess(new CSJSplashAd(context, slot.codeId));
                });
            }
        };
    }
}
