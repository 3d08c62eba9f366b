/*
 * Drives RemoteLogger against a local MockWebServer. Records pile up while GameStore.gameTag is
 * empty. Once the URL is set, the next record flushes them as JSON POSTs of at most 30 lines, each
 * carrying the channel. The same server then checks the code and message that get and post pass to
 * their callbacks.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** J16: queued records posted to the log URL, 30 a call, their lines; get and post result codes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    /**
     * Turns the callback into a value: it returns "code:msg" from the first answer, or null if
     * none arrives within 10 seconds.
     */
    private static String result(java.util.function.Consumer<RemoteLogger.Callback> call) throws Exception {
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        call.accept((code, msg) -> answers.add(code + ":" + msg));
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void recordsArePostedThirtyAtATime() throws Exception {
        SystemUtils.init(Robolectric.buildActivity(Activity.class).setup().get());
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse().setBody("ok"));

        // With an empty log URL the 34 page records stay queued and no request is made.
        GameStore.gameTag = "";
        for (int i = 0; i < 34; i++) RemoteLogger.log(1200, "page" + i);
        assertEquals(0, server.getRequestCount());
        GameStore.gameTag = server.url("/log").toString();
        // The ad-load record is the 35th, so posting starts and the first request carries the
        // oldest 30.
        AdReporter.adLoad(1002, 1);
        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", first.getMethod());
        JSONObject body = new JSONObject(first.getBody().readUtf8());
        assertEquals(GameStore.getChannel(), body.getInt("channel"));
        JSONArray lines = body.getJSONArray("logs");
        assertEquals(30, lines.length());
        assertTrue(lines.getString(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;101;1200;page0"));

        // The second batch holds the 4 remaining page records, the ad-load record and this
        // ad-showed record, hence 6.
        AdReporter.adShowed(1002, 1, new JSONObject().put("preEcpm", "9.5").put("ptfId", "pangle").put("ritId", "r1"));
        lines = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("logs");
        assertEquals(6, lines.length());
        assertTrue(lines.getString(4).endsWith(";135;2008;1002;1;0;null;;0;0;;;"));
        assertTrue(lines.getString(5).endsWith(";136;2004;1002;1;0;;9.5;0;0;pangle;r1;"));
        // Emptied again so later records are not posted to this server.
        GameStore.gameTag = "";

        // Empty or null URLs answer 101 without a request. A 404 with no body gives 201, while a
        // 500 with a body reports 200 and the body.
        assertEquals("101:", result(cb -> RemoteLogger.get("", cb)));
        assertEquals("200:ok", result(cb -> RemoteLogger.get(server.url("/a").toString(), cb)));
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("201:error", result(cb -> RemoteLogger.get(server.url("/b").toString(), cb)));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        assertEquals("200:busy", result(cb -> RemoteLogger.post(server.url("/c").toString(), "{}", cb)));
        assertEquals("101:", result(cb -> RemoteLogger.post(null, "{}", cb)));
        server.shutdown();
        // With the server shut down the connection fails and 102 is reported.
        assertEquals("102:error", result(cb -> RemoteLogger.get(server.url("/d").toString(), cb)));
    }
}
