/*
 * Builds a task status from JSON with status reset to 0, scanning the "items" array for the counts
 * of item ids 402 and 404; a parse error is logged and leaves those counts at their defaults.
 */
package com.telmenia.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskStatus {
    public int id;
    public int status;
    public int item402Count;
    public int item404Count;

    public TaskStatus(JSONObject obj) {
        id = obj.optInt("id");
        status = 0;

        JSONArray jsonArray = null;
        // -1 tells a missing 404 entry apart from a count of zero; 402 falls back to 0.
        item404Count = -1;
        item402Count = 0;
        try {
            jsonArray = obj.optJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                if (jsonObject.optInt("id") == 402) {
                    item402Count = jsonObject.optInt("count");
                }
                else if (jsonObject.optInt("id") == 404) {
                    item404Count = jsonObject.optInt("count");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "id=" + id + ", status=" + status;
    }
}
