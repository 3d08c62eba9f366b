/*
 * Parses a point-range config from JSON: id, point count, divisor, and two-element total and rw
 * ranges whose entries are turned into strings and parsed as longs. Any failure is logged and
 * parsing stops there, leaving later fields at zero.
 */
package com.telmenia.core;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointRangeConfig {
    public int id;
    public int pointCount;
    public int divisor;
    public long totalRange[];

    public long rwRange[];

    public PointRangeConfig(JSONObject jsonData) {
        // Allocating before the try means toString can index both arrays even when parsing throws
        // early.
        totalRange = new long[2];
        rwRange = new long[2];
        try {
            id = jsonData.optInt("id");
            pointCount = jsonData.optInt("point_count");
            // getString throws when "group_tag" is absent, ending parsing before divisor and the
            // ranges; the value is not kept.
            jsonData.getString("group_tag");
            divisor = jsonData.optInt("divisor");

            totalRange = new long[2];
            rwRange = new long[2];

            JSONArray totalArray = jsonData.optJSONArray("total_range");
            JSONArray rwArray = jsonData.optJSONArray("rw_range");

            totalRange[0] = Long.parseLong(String.valueOf(totalArray.get(0)));
            totalRange[1] = Long.parseLong(String.valueOf(totalArray.get(1)));

            rwRange[0] = Long.parseLong(String.valueOf(rwArray.get(0)));
            rwRange[1] = Long.parseLong(String.valueOf(rwArray.get(1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "id=" + id + ", point_count=" + pointCount + ", total_range=[" + totalRange[0] + "," + totalRange[1] + "]" + ", rw_range=[" + rwRange[0] + "," + rwRange[1] + "]";
    }
}
