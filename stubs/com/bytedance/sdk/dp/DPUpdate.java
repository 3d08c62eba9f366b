/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

public class DPUpdate {
    private static boolean personalRec = true;

    public static boolean getPersonRec() {
        return personalRec;
    }

    public static void setPersonalRec(boolean on) {
        personalRec = on;
    }
}
