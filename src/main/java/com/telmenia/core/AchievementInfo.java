/*
 * Builds an achievement record from a JSON object. Id, description and condition are read with
 * org.json defaults, progress and completion start cleared, and the "items" array is scanned for
 * the counts of item ids 402 and 404.
 */
package com.telmenia.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementInfo {
    public int id;
    public String desc;
    public int condition;
    public boolean completed;
    public int progress;
    public int item404Count;
    public int item402Count;
    public int extra;

    public AchievementInfo(JSONObject obj) {
        id = obj.optInt("id");
        desc = obj.optString("desc");
        condition = obj.optInt("condition");
        progress = 0;

        JSONArray jsonArray = null;
        // -1 marks that no entry with id 404 was found, while item402Count stays 0 when its entry
        // is absent.
        item404Count = -1;
        item402Count = 0;
        extra = 0;
        completed = false;
        try {
            // optJSONArray gives null when "items" is missing or not an array, so length() throws;
            // the catch logs it and both counts keep their starting values.
            jsonArray = obj.optJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                // If an id appears twice, the later entry's count wins.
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
        return "id=" + id + ", title=" + desc;
    }
}
