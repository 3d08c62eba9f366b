/*
 * Stand-in for the game's own part (its JavaScript is not in this repository): at start it sends the
 * commands of game_start.json through GameToJava.doCommand, and it keeps the player's two balances
 * (404 amount, 402 tickets), answering each addItemData it hears with setItemData of the new total.
 */
package org.cocos2dx.lib;

import com.telmenia.bridge.GameToJava;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameScript {
    private static final Map<String, Long> balances = new HashMap<>();

    static void start() {
        try {
            InputStream in = GameScript.class.getResourceAsStream("game_start.json");
            JSONArray commands = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            for (int i = 0; i < commands.length(); i++) {
                JSONObject command = commands.getJSONObject(i);
                JSONObject args = command.optJSONObject("args");
                if ("setItemData".equals(command.optString("cmd"))) {
                    String id = args.getString("id");
                    // A balance the game already holds outlives the activity that showed it.
                    if (balances.containsKey(id)) args.put("count", balances.get(id));
                    balances.put(id, args.getLong("count"));
                }
                GameToJava.doCommand(command.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("game start-up failed", e);
        }
    }

    static void onEvent(JSONObject event) throws Exception {
        if (!"addItemData".equals(event.optString("eventKey"))) return;
        JSONObject data = event.getJSONObject("data");
        String id = data.getString("id");
        Long held = balances.get(id);
        long total = (held == null ? 0 : held) + data.getLong("count");
        balances.put(id, total);
        JSONObject args = new JSONObject().put("id", id).put("count", total);
        JSONObject command = new JSONObject().put("module", "auth").put("sdkName", "gy")
                .put("cmd", "setItemData").put("args", args);
        GameToJava.doCommand(command.toString());
    }
}
