/*
 * Builds a task config from JSON: id and daily limit fall back to defaults, cool time is required,
 * and the item list is decoded from a string holding a JSON array of id/count objects. Usage count
 * and active flag start cleared.
 */
package com.telmenia.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskConfig {
    public int id;
    public int dailyLimit;
    public List<ItemCount> items;
    public int usedCount;
    public boolean active;
    public int coolTime;

    public TaskConfig(JSONObject jsonData) {
        JSONArray jsonArray = null;
        try {
            id = jsonData.optInt("id");
            dailyLimit = jsonData.optInt("daily_limit");
            // getInt throws when "cool_time" is missing or not numeric, so the catch runs before
            // usedCount, active and items are set, and items stays null.
            coolTime = jsonData.getInt("cool_time");
            usedCount = 0;
            active = false;
            items = new ArrayList<ItemCount>();
            // "items" holds a JSON array encoded as a string
            String temp = jsonData.getString("items");
            if (temp != null && !temp.isEmpty()) {
                jsonArray = new JSONArray(temp);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ItemCount itemCount = new ItemCount((JSONObject)jsonArray.get(i));
                    items.add(itemCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
