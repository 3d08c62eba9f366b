/*
 * Sends HTTP requests on background threads and batches log entries for upload. get and post each
 * start a new thread with a fresh OkHttp client and report through Callback: 101 for an empty URL,
 * 102 for an exception, 201 for a failed GET status, and 200 otherwise. log appends a timestamped
 * entry to a static queue. Only while GameStore.gameTag is non-empty does it drain up to 30
 * entries into a JSON body, posted with the tag as the URL.
 */
package app.analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteLogger {
    /**
     * Holds entries logged while gameTag is empty; the first call after it is set starts sending
     * them, up to 30 at a time.
     */
    private static List<LogEntry> logQueue = new ArrayList<LogEntry>();
    /**
     * Each sent entry gets the next sequence number, starting at 101 and counting up across all
     * batches in this process.
     */
    private static int logCounter = 100;

    public static void get(final String url, final Callback callback) {
        if (url == null || url.length() == 0) {
            // For an empty URL the callback runs on the caller's thread; every other result
            // arrives on the worker thread.
            callback.onResult(101, "");
            return;
        }

        (new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request req = new Request.Builder().url(url).build();
                    Response resp = client.newCall(req).execute();
                    if (!resp.isSuccessful()) {
                        // The response is closed here because its body is not read; on success,
                        // string() consumes the body instead.
                        resp.close();
                        callback.onResult(201, "error");
                        return;
                    }

                    String body = resp.body().string();
                    callback.onResult(200, body);
                } catch (Exception e) {
                    callback.onResult(102, "error");
                    return;
                }
            }
        })).start();
    }

    public static void post(final String url, final String params, final Callback callback) {
        if (url == null || url.length() == 0) {
            // A null callback is tolerated only here; the worker thread calls it without checking.
            if (callback != null) callback.onResult(101, "");
            return;
        }

        (new Thread(new Runnable() {
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON, params);
                    // The status is never checked, so the body of an error response also comes
                    // back with code 200.
                    Request req = new Request.Builder().addHeader("Content-type", "application/json").url(url).post(body).build();
                    Response resp = client.newCall(req).execute();

                    String resultString = resp.body().string();
                    callback.onResult(200, resultString);
                } catch (Exception e) {
                    callback.onResult(102, "error");
                    return;
                }
            }
        })).start();
    }

    public static void log(int code, String message) {
        // The timestamp uses the device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        logQueue.add(new LogEntry(code, message, time));
        String tag = GameStore.gameTag;
        if (tag != null && !tag.isEmpty()) {
            List<String> logArray = new ArrayList<String>();
            // At most 30 entries leave per call, oldest first, and the rest wait for later calls.
            // Each call adds one entry, so a backlog shrinks by up to 29 per call.
            for (int i = 0; i < 30; ++i) {
                if (logQueue.size() > 0) {
                    ++logCounter;
                    LogEntry log = logQueue.get(0);
                    // Each line reads "time;sequence;code;message"; for example, sequence 101,
                    // code 5 and message "start" give time;101;5;start.
                    logArray.add(log.time + ";" + logCounter + ";" + log.code + ";" + log.message);
                    logQueue.remove(0);
                } else break;
            }

            JSONObject post = new JSONObject();
            try {
                post.putOpt("app", GameStore.gameAppId);
                post.putOpt("realtime", 1);
                post.putOpt("uid", GameStore.userId);
                post.putOpt("ver", GameStore.appVersion + "(" + SystemUtils.deviceInfo.versionName + "." + SystemUtils.deviceInfo.versionCode + ")");
                post.putOpt("channel", GameStore.getChannel());
                post.putOpt("uuid", "");
                post.putOpt("logs", new JSONArray(logArray));
                // The empty callback drops the result, and the entries were already removed from
                // the queue, so a failed post loses them.
                RemoteLogger.post(GameStore.gameTag, post.toString(), new Callback() {
                    public void onResult(int code, String msg) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class LogEntry {
        public int code;
        public String message;
        public String time;

        public LogEntry(int code, String message, String time) {
            this.code = code;
            this.message = message;
            this.time = time;
        }
    }

    public interface Callback {
        void onResult(int code, String msg);
    }
}
