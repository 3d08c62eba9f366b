/*
 * Feeds JSON command strings to GameToJava.doCommand as the game would and checks the synchronous
 * reply and its side effects. These include fields in GameStore and RewardManager, EventResult
 * posts on the default EventBus, messages sent back through GameBridge's listener, and the config
 * from getGameConfig. The test registers on the bus before issuing commands and unregisters at the
 * end.
 */
package com.telmenia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.analytics.EventCodes;
import app.analytics.GameBridge;
import app.analytics.GameStore;

import com.telmenia.core.EventResult;
import com.telmenia.core.RewardManager;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J4: every module's commands through GameToJava.doCommand, their codes and what they do. */
@RunWith(RobolectricTestRunner.class)
public class GameToJavaTest {
    private final List<EventResult> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventResult event) {
        events.add(event);
    }

    /**
     * Builds the request envelope with sdkName gy. args is spliced in as raw text, so it must
     * already be valid JSON.
     */
    private static JSONObject call(String module, String cmd, String args) throws Exception {
        return new JSONObject(GameToJava.doCommand(
                "{\"module\":\"" + module + "\",\"sdkName\":\"gy\",\"cmd\":\"" + cmd + "\",\"args\":" + args + "}"));
    }

    /**
     * Requires a 200 reply and returns result.value, or null when the result has no value.
     */
    private static Object value(String module, String cmd, String args) throws Exception {
        JSONObject reply = call(module, cmd, args);
        assertEquals(200, reply.getInt("code"));
        return reply.getJSONObject("result").opt("value");
    }

    @Test
    public void commandsAnswerAndAct() throws Exception {
        Phone phone = Launch.gameHome();
        EventBus.getDefault().register(this);
        List<String> toGame = new ArrayList<>();
        GameBridge.setListener(toGame::add);

        // Unparseable input answers 500, and an unknown module or command answers 300. For pay the
        // whole reply is just that code.
        assertEquals(500, new JSONObject(GameToJava.doCommand("not json")).getInt("code"));
        assertEquals("{\"code\":300}", GameToJava.doCommand("{\"module\":\"pay\",\"cmd\":\"buy\"}"));
        assertEquals(300, call("share", "shareText", "{}").getInt("code"));
        assertEquals(300, call("auth", "fly", "{}").getInt("code"));
        assertEquals(300, call("ad", "fly", "{}").getInt("code"));
        assertEquals(300, call("device", "fly", "{}").getInt("code"));
        assertNull(GameToJava.getArgs());

        // Login answers through the GameBridge listener, not the reply, with an auth_login_result
        // event that echoes authType.
        call("auth", "login", "{\"authType\":3}");
        JSONObject login = new JSONObject(toGame.get(0));
        assertEquals("auth_login_result", login.getString("eventKey"));
        assertEquals(3, login.getJSONObject("data").getInt("authType"));

        // Group tag b picks the withdraw list whose first amount is 10000000, with two entries in
        // all.
        call("auth", "setUid", "{\"uid\":77,\"group_tag\":\"b\"}");
        assertEquals(77, GameStore.userId);
        assertEquals(10000000, RewardManager.withdrawConfigs.get(0).amount);
        assertEquals(2, RewardManager.withdrawConfigs.size());
        // Item 402 sets the ticket count and 404 the balance, and counts may be numbers or numeric
        // strings.
        call("auth", "setItemData", "{\"id\":\"402\",\"count\":9}");
        call("auth", "setItemData", "{\"id\":\"404\",\"count\":\"345\"}");
        assertEquals(9, RewardManager.ticketCount);
        assertEquals(345, RewardManager.amount);
        call("auth", "setLogUrl", "{\"logUrl\":\"http://127.0.0.1:1/log\"}");
        assertEquals("http://127.0.0.1:1/log", GameStore.gameTag);
        // Cleared at once so log records are not sent to the unreachable port.
        GameStore.gameTag = "";
        call("auth", "setVersion", "{\"version\":\"2.5\"}");
        assertEquals("2.5", GameStore.appVersion);
        call("auth", "setRegisterTime", "{\"regTime\":12345}");
        assertEquals("12345", GameStore.getSavedString(phone.top(), "RegTime", ""));
        // Clearing the user removes UdidExt, so the default comes back.
        call("auth", "app_clearUser", "{}");
        assertEquals("none", GameStore.getSavedString(phone.top(), "UdidExt", "none"));
        assertEquals(false, value("auth", "showExitAlert", "{}"));

        events.clear();
        // Events arrive in the order the commands ran, and showAlert passes its alertId through in
        // data.
        call("auth", "enterGame", "{}");
        call("device", "showAlert", "{\"alertId\":\"a1\"}");
        assertEquals(EventCodes.GameEvent.EVENT_ENTER_GAME, events.get(0).eventId);
        assertEquals(EventCodes.GameEvent.EVENT_SHOW_ALERT, events.get(1).eventId);
        assertEquals("a1", events.get(1).data.getString("alertId"));

        assertTrue(((String) value("device", "getUDID", "{}")).startsWith("sfxk_"));
        assertEquals("1.0.0", value("device", "getVersionName", "{}"));
        assertEquals(1, value("device", "getVersionCode", "{}"));
        assertEquals("com.qianshao.sfxk", value("device", "getAppPackageName", "{}"));
        assertEquals(1, value("device", "getChannelId", "{}"));
        assertTrue(((String) value("device", "getDeviceInfo", "{}")).contains("|720*1280|"));
        assertTrue(((String) value("device", "getUserDataSavePath", "{}")).endsWith("/"));
        assertTrue(new File((String) value("device", "getDrawableUrl", "{}")).length() > 0);
        // The copied text, non-ASCII characters included, is read back as the paste string after
        // settle.
        call("device", "copyString", "{\"text\":\"邀请码123\"}");
        phone.settle();
        assertEquals("邀请码123", value("device", "getPasteString", "{}"));
        assertEquals("1,3,5,6,7,8", value("ad", "getSurportAdTypes", "{}"));

        events.clear();
        // The ad finish arrives later, so the loop keeps the last finish event seen after about
        // 1.5 seconds.
        call("ad", "loadAndShowAD", "{\"positionId\":1002,\"adType\":1}");
        phone.waitFor(1.5);
        EventResult finished = null;
        for (EventResult e : events) if (e.eventId == EventCodes.GameEvent.EVENT_AD_FINISH) finished = e;
        assertEquals(200, finished.code);
        assertEquals(1002, finished.data.getInt("positionId"));

        // The config groups values under device and ad, and its privacyUrl matches the one
        // GameStore reads from config.
        JSONObject config = new JSONObject(GameToJava.getGameConfig());
        assertEquals(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "privacyUrl"),
                config.getJSONObject("device").getString("privacyUrl"));
        assertEquals("game", config.getJSONObject("device").getString("appModel"));
        assertEquals("msdk", config.getJSONObject("ad").getJSONArray("list").getJSONObject(0).getString("sdkName"));
        EventBus.getDefault().unregister(this);
    }
}
