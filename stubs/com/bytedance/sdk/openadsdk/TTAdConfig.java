/*
 * Stand-in for the Pangle ad SDK (not served by any registry; an ad service is not rebuilt): a plain
 * replacement that starts, loads and shows ads at once, with only the members this app calls.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useMediation(boolean use) {
            // Ignored here, like the process flag and controller, which the real SDK applies.
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
