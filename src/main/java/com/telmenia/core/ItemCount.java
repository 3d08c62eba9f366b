/*
 * Holds an item id and count, built either from values or from a JSON object.
 */
package com.telmenia.core;

import org.json.JSONObject;

public class ItemCount {
    public int id;
    public long count;

    public ItemCount(int id, long count) {
        this.id = id;
        this.count = count;
    }

    public ItemCount(JSONObject obj) {
        id = obj.optInt("id");
        // Count is read as an int and widened to the long field.
        count = obj.optInt("count");
    }

    public String toString() {
        return String.format("id=%d, count=%d", id, count);
    }
}
