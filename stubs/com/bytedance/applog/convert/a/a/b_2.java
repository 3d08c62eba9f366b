/*
 * Stand-in for the AppLog analytics SDK (not served by any registry): a plain replacement with only
 * the members this app calls; it hands one generated OAID to its observer.
 */
package com.bytedance.applog.convert.a.a;

import android.content.Context;

public class b_2 {
    /** The sub-channel; this stand-in has none. */
    public static String b(Context context) {
        return "";
    }
}
