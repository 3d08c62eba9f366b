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
    public static void adLoad(int i, int i2) {
        sendBasic(EventCodes.adLoadCode, i, i2);
    }

    public static void adEmpty(int i, int i2) {
    }

    /**
     * 展示事件
     *
     * @param i          广告类型
     * @param i2         曝光机会
     * @param jSONObject 展示数据
     */
    public static void adShowed(int i, int i2, JSONObject jSONObject) {
        // The remote record is sent before the listener is told, and both get the same JSON
        // object.
        sendRecord(EventCodes.adShowCode, i, i2, "", jSONObject);
        // Reading the static once keeps the null check and the call on the same listener.
        AdEventListener adEventListener = listener;
        if (adEventListener != null) {
            adEventListener.onEvent("ad_showed", 200, i, i2, "", jSONObject);
        }
    }

    /**
     * 点击事件
     *
     * @param i 广告类型
     * @param i2 曝光机会
     */
    public static void adClick(int i, int i2) {
        sendBasic(EventCodes.adClickCode, i, i2);
    }

    /**
     * 关闭事件
     *
     * @param i  广告类型
     * @param i2 曝光机会
     */
    public static void adClosed(int i, int i2) {
        // Closing only notifies the listener; no remote record is sent.
        AdEventListener adEventListener = listener;
        if (adEventListener != null) {
            adEventListener.onEvent("ad_closed", 200, i, i2, "", null);
        }
    }

    /**
     * 奖励事件
     *
     * @param i  广告类型
     * @param i2 曝光机会
     * @param z  是否通知监听
     */
    public static void adAward(int i, int i2, boolean z) {
        // The record is always sent; z only gates the listener callback.
        sendBasic(EventCodes.adAwardCode, i, i2);
        if (z) {
            AdEventListener adEventListener = listener;
            if (adEventListener != null) {
                adEventListener.onEvent("ad_award", 200, i, i2, "", null);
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
    private static void sendBasic(int i, int i2, int i3) {
        sendRecord(i, i2, i3, null, null);
    }

    /**
     * 日志信息
     * @param eventId 事件ID
     * @param adType 广告类型
     * @param opportunity 曝光机会
     * @param sceneId 附加信息
     * @param showPrice 展示数据，可为空
     */
    private static void sendRecord(int eventId, int adType, int opportunity, String sceneId, JSONObject showPrice) {
        String pkgName = "";
        String recordMsg;

        if (showPrice != null) {
            // optString gives "" for a missing key, so absent fields become empty slots.
            pkgName = showPrice.optString("preEcpm");
        }

        // The static AdReporter.sceneId is followed by the text parameter, and a null parameter
        // prints as "null". For example, sendBasic with adType 1, opportunity 2 and static sceneId
        // 3 gives "1;2;3;null".
        String str = String.format(Locale.US, "%d;%d;%d;%s", adType, opportunity, AdReporter.sceneId, sceneId);

        if (showPrice != null) {
            String platformId = showPrice.optString("ptfId");
            String cosId = showPrice.optString("ritId");
            // Both branches give ten semicolon-separated fields. Without JSON, channel 5 and
            // session 6 give "1;2;3;null;;5;6;;;".
            recordMsg = String.format(Locale.US, "%s;%s;%d;%d;%s;%s;%s", str, pkgName, channelId, sessionId, platformId, cosId, "");
        } else {
            recordMsg = String.format(Locale.US, "%s;;%d;%d;;;", str, channelId, sessionId);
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
        void onEvent(String eventName, int eventId, int adType, int opportunity, String platformId, JSONObject sceneId);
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
