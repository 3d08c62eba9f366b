/*
 * Reads an item id, a long amount and a group tag from a JSON object, using org.json defaults when
 * a key is missing.
 */
package com.telmenia.core;

import org.json.JSONObject;

public class ItemAmount {
    public int id;
    public long amount;
    public String groupTag;

    public ItemAmount(JSONObject jsonData) {
        id = jsonData.optInt("id");
        amount = jsonData.optLong("amount");
        groupTag = jsonData.optString("group_tag");
    }

    public String toString() {
        return "id=" + id + ", amount=" + amount + ", groupTag=" + groupTag;
    }
}
