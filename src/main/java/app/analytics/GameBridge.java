/*
 * Passes JSON messages to one registered listener as strings; with no listener set, send only logs
 * an error and drops the message.
 */
package app.analytics;

import android.util.Log;

import org.json.JSONObject;

public class GameBridge {
    public interface MessageListener {
        void onMessage(String message);
    }

    private static MessageListener listener;

    /**
     * A later call replaces the earlier listener, and passing null turns sends back into logged
     * drops.
     */
    static public void setListener(MessageListener listener) {
        GameBridge.listener = listener;
    }

    /**
     * 向游戏发送消息
     * @param json 消息数据
     */
    static public void send(JSONObject json) {

        if (listener != null) {
            listener.onMessage(json.toString());
        } else {
            Log.e("GameBridge", "please call GameBridge.setListener() first");
        }
    }
}
