/*
 * Routes JSON commands from the game layer to native handlers and returns each reply as a JSON
 * string. doCommand parses the module, sdkName, cmd and args fields, then picks a handler by
 * module. The parsed command stays in sArgs while the handler runs and is cleared afterwards. Each
 * handler replies {"code":200 or 300,"result":{...}}, where 200 means the cmd name was recognised
 * and query commands put their answer under "value". Handlers share the activity from onActCreate,
 * and getGameConfig builds a module config once and then reuses it.
 */
package com.telmenia.bridge;

import android.app.Activity;

import app.analytics.EventCodes;
import app.analytics.GameBridge;
import app.analytics.GameStore;
import app.analytics.ImageLoader;
import app.analytics.SystemUtils;
import app.ads.PangleAdManager;

import com.telmenia.core.RewardManager;
import com.telmenia.core.SafeJsonObject;
import com.qianshao.sfxk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameToJava {

    private static final String ARGS = "args";
    private static final String CMD_NAME = "cmd";
    private static final String SDK_NAME = "sdkName";
    /**
     * Set by onActCreate; handlers that touch storage, clipboard, vibration or files pass it on,
     * so onActCreate must run before those commands.
     */
    private static Activity mActivity;
    //sArgs在doCommand用完要变为null
    private static JSONObject sArgs;
    /**
     * Built by the first getGameConfig call and returned as-is after that.
     */
    private static JSONObject mGameConfig;

    /**
     * adType selects the action inside loadAndShowAD, setADVisible and clearAD. Missing positionId
     * or adType read as 0 through optInt. A type not handled there still reports 200, because suc
     * is set for the cmd whatever the type.
     */
    private static JSONObject doAdCommand(String sdkName, String cmd, JSONObject arg) throws JSONException {
        JSONObject r = new JSONObject();
        JSONObject ret = new JSONObject();
        boolean suc = false;
        switch (cmd) {
            case "getSurportAdTypes":
                ret.putOpt("value", PangleAdManager.getSupportedTypes());
                suc = true;
                break;
            case "setAdTest":
                suc = true;
                break;
            // Type 1 loads and shows a video, 7 reports a skip, and 8 forwards the "uiInfo"
            // object, which may be null.
            case "loadAndShowAD":
                int pid = arg.optInt("positionId");
                int type = arg.optInt("adType");
                if (type == 1) {
                    PangleAdManager.loadAndShowVideo(pid);
                } else if (type == 7) {
                    PangleAdManager.onAdSkipped(pid);
                } else if (type == 8) {
                    JSONObject object = arg.optJSONObject("uiInfo");
                    PangleAdManager.onAdEventJson(pid, object);
                }
                suc = true;
                break;
            case "setADVisible":
                int pid1 = arg.optInt("positionId");
                int type1 = arg.optInt("adType");
                // Type 7 uses the visible flag as the ad manager's debug switch, and type 8 passes
                // it on as a reward event.
                boolean vis = arg.optBoolean("visible");
                if (type1 == 7) {
                    PangleAdManager.setDebugMode(vis);
                } else if (type1 == 8) {
                    PangleAdManager.onRewardEvent(pid1, vis);
                }
                suc = true;
                break;
            case "clearAllAD":
                suc = true;
                break;
            case "clearAD":
                int pid2 = arg.optInt("positionId");
                int type2 = arg.optInt("adType");
                // Type 7 releases the ad manager as a whole; type 8 closes the ad for that
                // position.
                if (type2 == 7) {
                    PangleAdManager.release();
                } else if (type2 == 8) {
                    PangleAdManager.onCloseAd(pid2);
                }
                suc = true;
                break;
            default:
                break;
        }
        // 300 only for an unrecognised cmd; result is an empty object except for
        // getSurportAdTypes.
        r.putOpt("code", suc ? 200 : 300);
        r.putOpt("result", ret);
        return r;
    }

    private static JSONObject doAuthCommand(String sdkName, String cmd, JSONObject arg) throws JSONException {
        JSONObject r = new JSONObject();
        JSONObject ret = new JSONObject();
        boolean suc = false;
        switch (cmd) {
            // Login is answered at once with an auth_login_result event through GameBridge. The
            // event has code 200 and data holding the auth type, loginType 0, app model and
            // udidExt. A JSON error is logged and the partly filled event is still sent.
            case "login": {
                int authType = arg.optInt("authType");
                JSONObject ext = new JSONObject();
                JSONObject event = new JSONObject();
                try {
                    ext.putOpt("authType", authType);
                    ext.putOpt("loginType", 0);
                    ext.putOpt("appModel", GameStore.gameName);
                    ext.putOpt("udidExt", GameStore.udidExt);
                    event.putOpt("module", "auth");
                    event.putOpt("sdkName", "gy");
                    event.putOpt("eventKey", "auth_login_result");
                    event.putOpt("code", 200);
                    event.putOpt("data", ext);
                    event.putOpt("errorMsg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameBridge.send(event);
                suc = true;
                break;
            }
            case "logout":
                suc = true;
                break;
            case "setUid":
                int uid = arg.optInt("uid");
                // One uid, 0 when missing, goes to RewardManager with its group tag, to GameStore
                // and to the ad manager.
                RewardManager.setGroup(uid, arg.optString("group_tag"));
                GameStore.setUserId(mActivity, uid);
                PangleAdManager.setUserId(uid);
                suc = true;
                break;
            case "setRegisterTime":
                int time = arg.optInt("regTime");
                // Saved as its decimal text, e.g. regTime 12345 is stored as "12345".
                GameStore.putSavedString(mActivity, "RegTime", time + "");
                suc = true;
                break;
            case "setVersion":
                GameStore.setAppVersion(mActivity, arg.optString("version"));
                suc = true;
                break;
            case "setLogUrl":
                // The logUrl value is kept in GameStore.gameTag.
                GameStore.gameTag = arg.optString("logUrl");
                suc = true;
                break;
            case "app_clearUser":
                GameStore.putSavedString(mActivity, "UdidExt", "");
                suc = true;
                break;
            case "setGameConfigs":
                // The whole args object is passed as JSON text.
                RewardManager.loadConfig(arg.toString());
                suc = true;
                break;
            case "setItemData":
                // count is passed as whatever JSON value it holds, or null when absent.
                RewardManager.onBalanceChanged(arg.optString("id"), arg.opt("count"));
                suc = true;
                break;
            case "enterGame":
                RewardManager.postEvent(
                        EventCodes.GameEvent.EVENT_ENTER_GAME,
                        200,
                        new SafeJsonObject("a", "0")
                );
                suc = true;
                break;
            case "showExitAlert":
            case "showWithdrawAuth":
                // Both commands answer value false.
                ret.putOpt("value", false);
                suc = true;
                break;
            default:
                break;
        }
        r.putOpt("code", suc ? 200 : 300);
        r.putOpt("result", ret);
        return r;

    }

    public static String doCommand(String jsonCmd) {

        JSONObject ret = null;
        // Stays 500 if parsing fails, becomes 200 once parsed, and turns 300 for an unknown
        // module.
        int code = 500;
        try {
            sArgs = new JSONObject(jsonCmd);
            String module = sArgs.optString("module");
            String sdkName = sArgs.optString(SDK_NAME);
            String cmdName = sArgs.optString(CMD_NAME);
            JSONObject args = sArgs.optJSONObject(ARGS);
            // A missing or non-object args becomes an empty object, so handlers' opt calls fall
            // back to defaults instead of hitting null.
            if (args == null) {
                args = new JSONObject();
            }
            code = 200;
            switch (module) {
                case "auth":
                    ret = doAuthCommand(sdkName, cmdName, args);
                    break;
                case "ad":
                    ret = doAdCommand(sdkName, cmdName, args);
                    break;
                case "share":
                    ret = doShareCommand(sdkName, cmdName, args);
                    break;
                case "device":
                    ret = doDeviceCommand(sdkName, cmdName, args);
                    break;
                default:
                    code = 300;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            code = 500;
        }
        // Only an unknown module or a parse failure leaves no handler reply, giving just
        // {"code":300} or {"code":500}, e.g. module "pay" yields {"code":300}.
        if (ret == null) {
            ret = new JSONObject();
            try {
                ret.putOpt("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sArgs = null;
        return ret.toString();
    }

    /**
     * Most queries read fields already held in SystemUtils.deviceInfo. camera and
     * isApplicationExist report 200 with no value. showAlert and closeAlert forward alertId, empty
     * when missing, as game events.
     */
    private static JSONObject doDeviceCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject r = new JSONObject();
        JSONObject ret = new JSONObject();
        boolean suc = false;
        switch (cmd) {
            case "getDeviceName":
                ret.putOpt("value", SystemUtils.deviceInfo.deviceName);
                suc = true;
                break;
            case "getDeviceInfo":
                ret.putOpt("value", SystemUtils.getDeviceSummary());
                suc = true;
                break;
            case "getUDID":
                ret.putOpt("value", SystemUtils.deviceInfo.udid);
                suc = true;
                break;
            case "getIDFA":
                ret.putOpt("value", SystemUtils.deviceInfo.idfa);
                suc = true;
                break;
            case "vibrate":
                int dt = args.optInt("dt");
                // dt is 0 when missing.
                SystemUtils.vibrate2(mActivity, dt);
                suc = true;
                break;
            case "getVersionName":
                ret.putOpt("value", SystemUtils.deviceInfo.versionName);
                suc = true;
                break;
            case "getVersionCode":
                ret.putOpt("value", SystemUtils.deviceInfo.versionCode);
                suc = true;
                break;
            case "getAppName":
                ret.putOpt("value", SystemUtils.deviceInfo.appName);
                suc = true;
                break;
            case "getAppPackageName":
                ret.putOpt("value", SystemUtils.deviceInfo.packageName);
                suc = true;
                break;
            case "getUserDataSavePath":
                ret.putOpt("value", SystemUtils.getSavePath(mActivity));
                suc = true;
                break;
            case "camera":
                suc = true;
                break;
            case "getDrawableUrl":
                // Writes the splash drawable to a file and returns whatever ImageLoader gives
                // back.
                ret.putOpt("value", ImageLoader.saveDrawableToFile(mActivity, R.drawable.splash_default));
                suc = true;
                break;
            case "copyString":
                String txt = args.optString("text");
                SystemUtils.copyToClipboard(mActivity, txt);
                suc = true;
                break;
            case "getPasteString":
                ret.putOpt("value", SystemUtils.getClipboardText(mActivity));
                suc = true;
                break;
            case "getApnType":
                ret.putOpt("value", SystemUtils.deviceInfo.apnType);
                suc = true;
                break;
            case "getOperator":
                ret.putOpt("value", SystemUtils.deviceInfo.operator);
                suc = true;
                break;
            case "isApplicationExist":
                suc = true;
                break;
            case "getChannelId":
                ret.putOpt("value", GameStore.getChannel()); //渠道ID填到值里面
                suc = true;
                break;
            case "showAlert":
                suc = true;
                String alertId = args.optString("alertId");
                RewardManager.postEvent(EventCodes.GameEvent.EVENT_SHOW_ALERT, 200, new SafeJsonObject("alertId", alertId));
                break;
            case "closeAlert":
                suc = true;
                String alertId2 = args.optString("alertId");
                RewardManager.postEvent(EventCodes.GameEvent.EVENT_CLOSE_ALERT, 200, new SafeJsonObject("alertId", alertId2));
                break;
            default:
                break;
        }
        r.putOpt("code", suc ? 200 : 300);
        r.putOpt("result", ret);
        return r;
    }

    /**
     * suc is never set, so every share command reports 300 with an empty result.
     */
    private static JSONObject doShareCommand(String sdkName, String cmd, JSONObject args) throws JSONException {
        JSONObject r = new JSONObject();
        JSONObject ret = new JSONObject();
        boolean suc = false;
        r.putOpt("code", suc ? 200 : 300);
        r.putOpt("result", ret);
        return r;
    }

    /**
     * Returns null outside a doCommand call.
     */
    public static JSONObject getArgs() { //获取当前cmd的命令参数
        return sArgs;
    }

    // 生成并缓存各模块的配置
    public static String getGameConfig() {
        // The first call builds the config: one ad entry, the share and device URLs read through
        // mActivity, an empty share appId, an empty auth list and an empty pay object. Any
        // exception is swallowed, so a config that stops partway is cached and returned unchanged
        // from then on.
        if (mGameConfig != null) {
            return mGameConfig.toString();
        }
        mGameConfig = new JSONObject();
        JSONObject ad = new JSONObject();
        JSONObject auth = new JSONObject();
        JSONObject balance = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject pay = new JSONObject();
        JSONObject update = new JSONObject();
        JSONObject share = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            JSONObject sub = new JSONObject();
            sub.putOpt("name", "GroMore");
            sub.putOpt("sdkName", "msdk");
            list.put(sub);
            ad.putOpt("list", list);
            balance.putOpt("sdkName", "balance");
            device.putOpt("sdkName", "device");
            String shareUrl = GameStore.getConfigString(mActivity, "shareUrl");
            String serviceUrl = GameStore.getConfigString(mActivity, "serviceUrl");
            String privacyUrl = GameStore.getConfigString(mActivity, "privacyUrl");
            device.putOpt("serviceUrl", serviceUrl);
            device.putOpt("privacyUrl", privacyUrl);
            device.putOpt("appModel", GameStore.gameName);
            update.putOpt("sdkName", "update");
            share.putOpt("sdkName", "share");
            share.putOpt("appId", "");
            share.putOpt("shareUrl", shareUrl);
            auth.putOpt("list", new JSONArray());
            mGameConfig.putOpt("ad", ad);
            mGameConfig.putOpt("auth", auth);
            mGameConfig.putOpt("balance", balance);
            mGameConfig.putOpt("share", share);
            mGameConfig.putOpt("update", update);
            mGameConfig.putOpt("pay", pay);
            mGameConfig.putOpt("device", device);
        } catch (Exception e) {

        }
        return mGameConfig.toString();
    }

    public static void onActCreate(Activity activity) {
        // Must run before commands and getGameConfig that need the activity.
        mActivity = activity;
    }
}
