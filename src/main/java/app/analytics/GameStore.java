/*
 * Keeps app-wide settings and small persisted values in static state. init reads an XML resource
 * into a config map, takes the channel, udid prefix and app id from it, and makes a random udid
 * extension that it keeps in a JSON file under SystemUtils.getSavePath. Two more JSON objects are
 * cached in memory and mirrored to the GameSharedPreferences store: one whose entries count only
 * for the current date, and one with no expiry. Each cache, and the preferences handle, is loaded
 * on first use and then reused, so the stored copy is never reread.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GameStore {

    public static int channel;
    private static Map<String, Object> configMap;

    public static int channelOverride = -1;

    public static int getChannel() {
        // Only a positive override wins, so the default -1 and also 0 fall back to channel; for
        // example, an override of 5 returns 5 whatever channel holds.
        if (channelOverride > 0) {
            return channelOverride;
        }
        return channel;
    }

    public static boolean debugEnabled = false;

    public static String udidPrefix = "";
    public static String udidExt = "";
    public static String gameName = "";
    public static String gameTag = "";
    public static String gameAppId = "";
    public static String appVersion = "";

    public static int userId = 0;

    public static Map<String, Object> parseXmlConfig(Context context, int xmlId) {
        // Returns null when getXml gives null; otherwise every value is the String that nextText
        // read.
        Map<String, Object> hashMap = null;
        try {
            XmlResourceParser xml = context.getResources().getXml(xmlId);
            if (xml == null) {
                return null;
            }
            hashMap = new HashMap<>();
            int eventType = xml.getEventType();
            // Each element except root is stored under its tag name with its text, and a repeated
            // tag overwrites the earlier one. If parsing fails, the entries read so far are
            // returned.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // nextText throws when an element holds child elements, which ends the loop
                // through the catch below.
                if (eventType == XmlPullParser.START_TAG && !xml.getName().equals("root")) {
                    hashMap.put(xml.getName(), xml.nextText());
                }
                eventType = xml.next();
            }
            xml.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public static String getConfigString(Context context, String key) {
        // Gives "" both for a missing key and before init has filled configMap.
        String value = (configMap == null || configMap.get(key) == null) ? null : configMap.get(key).toString();
        return value == null ? "" : value;
    }

    private static SharedPreferences prefs = null;
    /**
     * The preferences handle is cached on the first call, so only the first Context passed to this
     * or putPrefString is used.
     */
    private static String getPrefString(Context context, String key, String defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("GameSharedPreferences", Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * Loaded once from the kTodayData and kNormalData preference keys and then kept in memory, and
     * every put writes the whole object back.
     */
    private static JSONObject todayData;
    private static JSONObject normalData;

    /**
     * 获取今日数据
     * @param context 上下文
     * @param key 获取的是key
     * @param defaultValue 默认值
     * @return 获取到的数据，如果获取失败，返回默认值
     */
    public static Object getTodayValue(Context context, String key, Object defaultValue) {
        try {
            if (todayData == null) {
                String prefString = getPrefString(context, "kTodayData", "");
                if (prefString == null || prefString.isEmpty()) {
                    todayData = new JSONObject();
                }else {
                    todayData = new JSONObject(prefString);
                }
            }
            // SimpleDateFormat uses the device's default time zone, so the day boundary follows
            // local time.
            String format = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // A value counts only when the stored k_today equals today's date; after a day change,
            // entries from earlier days stay in memory but are never returned.
            if (format.equals(todayData.optString("k_today")) && todayData.has(key)) {
                return todayData.opt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 保存数据到SharedPreferences 的今日数据，日期变化时清空旧数据
     * @param context 上下文
     * @param key 保存的key
     * @param value 保存的值
     */
    public static void putTodayValue(Context context, String key, Object value) {
        String format;
        try {
            if (todayData == null) {
                // 缓存数据从来没有获取过
                String prefString = getPrefString(context, "kTodayData", "");
                if (prefString == null || prefString.isEmpty()) {
                    todayData = new JSONObject();
                }else {
                    todayData = new JSONObject(prefString);
                }
            }
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // On a new day the whole object is replaced, so all earlier entries are dropped before
            // the new key is added.
            if (!format.equals(todayData.optString("k_today"))) {
                todayData = new JSONObject();
                todayData.putOpt("k_today", format);
            }
            // putOpt ignores a null value, so putting null leaves any existing entry in place
            // while the object is still saved.
            todayData.putOpt(key, value);
            putPrefString(context, "kTodayData", todayData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取一般数据
     * @param context 上下文
     * @param key 获取的key
     * @param defaultValue 默认值
     * @return 获取到的数据，如果失败，返回默认值
     */
    public static Object getNormalValue(Context context, String key, Object defaultValue) {
        try {
            if (normalData == null) {
                String prefString = getPrefString(context, "kNormalData", "");
                if (prefString == null || prefString.isEmpty()) {
                    normalData = new JSONObject();
                }else {
                    normalData = new JSONObject(prefString);
                }
            }
            if (normalData.has(key)) {
                return normalData.opt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void putNormalValue(Context context, String key, Object value) {
        try {
            if (normalData == null) {
                String prefString = getPrefString(context, "kNormalData", "");
                if (prefString == null || prefString.isEmpty()) {
                    normalData = new JSONObject();
                }else {
                    normalData = new JSONObject(prefString);
                }
            }
            // Same rule as the today data: a null value leaves the key unchanged, and each call
            // rewrites the whole kNormalData string.
            normalData.putOpt(key, value);
            putPrefString(context, "kNormalData", normalData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAppVersion(Context context, String version) {
        appVersion = version;
        // The value goes both to the static field and into the normal data, where it is stored
        // under kAppVersion.
        putNormalValue(context, "kAppVersion", version);
    }

    public static void setUserId(Context context, int id) {
        userId = id;
        // The id is kept as an int in the normal data under kUserId.
        putNormalValue(context, "kUserId", id);
    }

    private static JSONObject savedData;
    private static String savedFileName = "GSAVEDDATA";

    /**
     * Reads the file once into savedData; if reading or parsing fails, the default is returned and
     * savedData stays null, so the next call tries again.
     */
    public static String getSavedString(Context context, String key, String defaultValue) {
        if (savedData == null) {
            String savePath = SystemUtils.getSavePath(context);
            File file = new File(savePath, savedFileName);
            try {
                if (file.exists()) {
                    savedData = new JSONObject(readFileText(file));
                } else {
                    savedData = new JSONObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        String optString = savedData.optString(key);
        // optString gives "" for a missing key, so a missing key and a stored empty string both
        // return the default.
        return (optString == null || optString.isEmpty()) ? defaultValue : optString;
    }

    public static void putSavedString(Context context, String key, String value) {
        // If nothing was loaded yet, the object starts empty and the file is overwritten with only
        // the keys put since; init reads before it writes, so its file keeps earlier keys.
        if (savedData == null) {
            savedData = new JSONObject();
        }
        try {
            savedData.put(key, value);
            String savePath = SystemUtils.getSavePath(context);
            File file = new File(savePath, savedFileName);
            writeFileText(file, savedData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws NullPointerException if the XML gives no map or lacks channel, udidPrex or gameAppId,
     * and NumberFormatException if channel is not an integer.
     */
    public static void init(Application application, int configXmlId) {
        configMap = parseXmlConfig(application, configXmlId);
        channel = Integer.parseInt(configMap.get("channel").toString());
        udidPrefix = configMap.get("udidPrex").toString();
        String uuid = getSavedString(application, "UdidExt", "");
        if (uuid == null || uuid.isEmpty()) {
            // Math.random() times 100000, rounded, gives 0 to 100000; for example 0.123456 gives
            // 12345.6, which becomes "12346". Because it is saved, later launches reuse it for as
            // long as the file lasts.
            uuid = "" + Math.round(Math.random() * 100000.0d);
            putSavedString(application, "UdidExt", uuid);
        }
        udidExt = uuid;
        gameAppId = configMap.get("gameAppId").toString();
    }


    private static void writeFileText(File file, String text) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // FileOutputStream without append truncates the file first, and getBytes uses the platform
        // default charset, the same one readFileText decodes with.
        fileOutputStream.write(text.getBytes());
        fileOutputStream.close();
    }

    private static String readFileText(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        // The whole file is read into one array sized from its length cast to int.
        byte[] bytes = new byte[(int) randomAccessFile.length()];
        randomAccessFile.readFully(bytes);
        randomAccessFile.close();
        return new String(bytes);
    }

    private static void putPrefString(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("GameSharedPreferences", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply saves in the background, while the in-memory cache already holds the new value.
        edit.apply();
    }

    /**
     * Any value of 0 or below turns the override off, as getChannel shows.
     */
    public static void setChannelOverride(int channel) {
        channelOverride = channel;
    }

}
