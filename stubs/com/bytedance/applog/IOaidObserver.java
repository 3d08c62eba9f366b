/*
 * Stand-in for the AppLog analytics SDK (not served by any registry): a plain replacement with only
 * the members this app calls; it hands one generated OAID to its observer.
 */
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
