/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

public class DPSdkConfig {
    public boolean debug;

    public static class Builder {
        private final DPSdkConfig config = new DPSdkConfig();

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public DPSdkConfig build() {
            return config;
        }
    }
}
