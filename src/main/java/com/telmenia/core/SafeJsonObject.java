/*
 * A JSONObject whose constructor and putSafely wrap put, logging any exception from it instead of
 * passing it to the caller.
 */
package com.telmenia.core;

import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {
    public SafeJsonObject(String key, Object value) {
        try {
            put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putSafely(String key, Object value) {
        try {
            this.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
