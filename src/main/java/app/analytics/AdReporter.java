package app.analytics;

import java.util.Locale;

import org.json.JSONObject;

/**
 * All state is static. channelId, sessionId and sceneId are read each time a record is sent, so
 * set them before reporting.
 */
public class AdReporter {
    private static AdEventListener listener;

    /**
     * 加载事件
     */
    public static void adLoad(int adType, int opportunity) {
        sendBasic(EventCodes.adLoadCode, adType, opportunity);
    }

    public static void adEmpty(int adType, int opportunity) {
    }

    /**
     * 展示事件
     *
     * @param adType      广告类型
     * @param opportunity 曝光机会
     * @param showData    展示数据
     */
    public static void adShowed(int adType, int opportunity, JSONObject showData) {
        // The remote record is sent before the listener is told, and both get the same JSON
        // object.
        sendRecord(EventCodes.adShowCode, adType, opportunity, "", showData);
        // Reading the static once keeps the null check and the call on the same listener.
        AdEventListener adEventListener = listener;
        if (adEventListener != null) {
            adEventListener.onEvent("ad_showed", 200, adType, opportunity, "", showData);
        }
    }

    /**
     * 点击事件
     *
     * @param adType      广告类型
     * @param opportunity 曝光机会
     */
    public static void adClick(int adType, int opportunity) {
        sendBasic(EventCodes.adClickCode, adType, opportunity);
    }

    /**
     * 关闭事件
     *
     * @param adType      广告类型
     * @param opportunity 曝光机会
     */
    public static void adClosed(int adType, int opportunity) {
        // Closing only notifies the listener; no remote record is sent.
        AdEventListener adEventListener = listener;
        if (adEventListener != null) {
            adEventListener.onEvent("ad_closed", 200, adType, opportunity, "", null);
        }
    }

    /**
     * 奖励事件
     *
     * @param adType      广告类型
     * @param opportunity 曝光机会
     * @param notify      是否通知监听
     */
    public static void adAward(int adType, int opportunity, boolean notify) {
        // The record is always sent; notify only gates the listener callback.
        sendBasic(EventCodes.adAwardCode, adType, opportunity);
        if (notify) {
            AdEventListener adEventListener = listener;
            if (adEventListener != null) {
                adEventListener.onEvent("ad_award", 200, adType, opportunity, "", null);
            }
        }
    }

    /**
     * 错误事件
     *
     * @param adType      广告类型
     * @param opportunity 曝光机会
     * @param errCode     错误码
     * @param errMsg      错误信息
     * @param isSucc      是否通知监听
     */
    public static void adError(int adType, int opportunity, int errCode, String errMsg, boolean isSucc) {
        // The record carries only the error code. The listener always gets code 501 and the text
        // "error".
        sendRecord(EventCodes.adErrorCode, adType, opportunity, "onAdError(code=" + errCode + ")", null);
        if (isSucc) {
            AdEventListener adEventListener = listener;
            if (adEventListener != null) {
                adEventListener.onEvent("ad_error", 501, adType, opportunity, "error", null);
            }
        }
    }

    /**
     * 发送数据
     */
    private static void sendBasic(int eventId, int adType, int opportunity) {
        sendRecord(eventId, adType, opportunity, null, null);
    }

    /**
     * 日志信息
     * @param eventId 事件ID
     * @param adType 广告类型
     * @param opportunity 曝光机会
     * @param extra 附加信息
     * @param showData 展示数据，可为空
     */
    private static void sendRecord(int eventId, int adType, int opportunity, String extra, JSONObject showData) {
        String ecpm = "";
        String recordMsg;

        if (showData != null) {
            // optString gives "" for a missing key, so absent fields become empty slots.
            ecpm = showData.optString("preEcpm");
        }

        // The static sceneId is followed by extra, and a null extra prints as "null". For example,
        // sendBasic with adType 1, opportunity 2 and static sceneId 3 gives "1;2;3;null".
        String head = String.format(Locale.US, "%d;%d;%d;%s", adType, opportunity, sceneId, extra);

        if (showData != null) {
            String platformId = showData.optString("ptfId");
            String ritId = showData.optString("ritId");
            // Both branches give ten semicolon-separated fields. Without JSON, channel 5 and
            // session 6 give "1;2;3;null;;5;6;;;".
            recordMsg = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s", head, ecpm, channelId, sessionId, platformId, ritId, "");
        } else {
            recordMsg = String.format(Locale.US, "%s;;%d;%d;;;", head, channelId, sessionId);
        }

        RemoteLogger.log(eventId, recordMsg);
    }

    public static int channelId;
    public static int sessionId;
    public static int sceneId;

    /**
     * 广告监听
     */
    public interface AdEventListener {
        void onEvent(String eventName, int code, int adType, int opportunity, String msg, JSONObject data);
    }

    /**
     * 设置广告监听
     * @param listener 监听
     */
    static public void setListener(AdEventListener listener) {
        // Only one listener is kept. A new one replaces the old one, and null turns callbacks off.
        AdReporter.listener = listener;
    }
}
