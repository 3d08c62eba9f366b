/*
 * Stand-in for the AppLog analytics SDK (not served by any registry): a plain replacement with only
 * the members this app calls; it hands one generated OAID to its observer.
 */
package com.bytedance.applog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AppLog {
    private static String oaid;
    private static String userUniqueId;

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        // The real SDK reads the device's OAID; this stub makes one random UUID instead.
        if (oaid == null) oaid = UUID.randomUUID().toString();
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    /** Delivers the OAID on the main looper, once it is known. */
    public static void setOaidObserver(final IOaidObserver observer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (oaid != null) observer.onOaidLoaded(new IOaidObserver.Oaid(oaid));
        });
    }
}
