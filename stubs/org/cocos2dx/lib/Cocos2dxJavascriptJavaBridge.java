/*
 * Stand-in for the Cocos2d-x JavaScript bridge: the only script the app evaluates is
 * G.MiddleMgr.handleEventJson('<json>'), whose event is handed to the stand-in game (GameScript).
 */
package org.cocos2dx.lib;

import org.json.JSONObject;

public class Cocos2dxJavascriptJavaBridge {
    private static final String CALL = "G.MiddleMgr.handleEventJson('";

    public static int evalString(String script) {
        // Other scripts return 0 unrun; the engine's evalString evaluates any JavaScript.
        if (!script.startsWith(CALL) || !script.endsWith("')")) return 0;
        String escaped = script.substring(CALL.length(), script.length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\' && i + 1 < escaped.length()) {
                char next = escaped.charAt(++i);
                json.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                json.append(c);
            }
        }
        try {
            GameScript.onEvent(new JSONObject(json.toString()));
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
