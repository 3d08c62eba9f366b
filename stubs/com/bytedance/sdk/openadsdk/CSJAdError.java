/*
 * Stand-in for the Pangle ad SDK (not served by any registry; an ad service is not rebuilt): a plain
 * replacement that starts, loads and shows ads at once, with only the members this app calls.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
