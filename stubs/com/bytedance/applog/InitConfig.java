/*
 * Stand-in for the AppLog analytics SDK (not served by any registry): a plain replacement with only
 * the members this app calls; it hands one generated OAID to its observer.
 */
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int config) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
