/*
 * Drives reward video and splash ads through the ad SDK from static state shared by every call.
 * init reads the ad ids from a map and starts AppLog, then onActivityCreate records the activity,
 * splash container and screen size and either starts the SDK or, if it already started, reloads
 * the splash. Once the SDK has started, a reward ad is preloaded, a splash is requested and
 * DramaManager is initialised. loadAndShowVideo shows the cached reward ad or loads one flagged to
 * show when cached, and closing an ad preloads the next. Every event goes to AdReporter: reward
 * video with type 1 and the requested slot, splash with slot 0 and type 6.
 */
package app.ads;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import app.analytics.AdReporter;
import app.analytics.GameStore;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PangleAdManager {
    public static String TAG = "AdUtil";
    /**
     * Copied into AdReporter.sceneId at the end of init.
     */
    public static int logLevel = 12;

    /**
     * Set true only in the SDK start success callback and never reset; it blocks loadAndShowVideo
     * until then and makes onActivityCreate reload the splash instead of starting the SDK again.
     */
    private static boolean sdkInited = false;

    private static String appId = "";
    private static String splashId = "";
    private static String videoId = "";
    /**
     * Days since the first recorded launch, counting from 1; computed in initSdk and sent in the
     * segment info.
     */
    private static int regDay = 1;

    private static FragmentActivity activity;
    private static FrameLayout splashContainer;

    /**
     * Real display size, filled by onActivityCreate and passed as the splash image size; both are
     * 0 until that call.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Shared by every reward load, so all results land in rewardVideoAd whether the load was a
     * preload or a request to show.
     */
    private static TTAdNative.RewardVideoAdListener rewardLoadListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            // Passes the current showOnCache value, which tells AdReporter whether the failed load
            // was meant to be shown.
            AdReporter.adError(adSlot, 1, code, "", showOnCache);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            Log.i(TAG, "load RewardVideo ad success!");
            // Only stores the ad; showing waits for onRewardVideoCached, so a waiting request
            // never plays an ad that is not yet cached.
            rewardVideoAd = ttRewardVideoAd;
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            rewardVideoAd = ttRewardVideoAd;
            Log.i(TAG, "onRewardVideoCached....缓存成功");
            if (showOnCache) {
                // One request shows one ad: a load still pending only caches its ad.
                showOnCache = false;
                showRewardVideo(ttRewardVideoAd);
            }
        }

        @Override
        public void onRewardVideoCached() {
        }
    };

    /**
     * Non-null means the next loadAndShowVideo shows it at once; cleared on close and on a
     * playback error.
     */
    private static TTRewardVideoAd rewardVideoAd;

    /**
     * Slot of the latest loadAndShowVideo call; every reward report reads it, so a new request
     * changes the slot reported for later events.
     */
    private static int adSlot = 0;
    private static int requestCount = 0;
    /**
     * Handed to DramaManager.init after the SDK starts; set by onActivityCreate.
     */
    private static DramaManager.InitCallback loadCallback;

    // when true, the reward video is shown as soon as it is cached
    private static boolean showOnCache = false;

    public interface OaidCallback{
        void onResult(int code, String oaid);
    }

    /**
     * Creates a fresh TTAdNative bound to the current activity for each load. The show flag is
     * stored before the request so that onRewardVideoCached knows whether to play the result.
     */
    private static void loadRewardVideo(boolean show) {
        showOnCache = show;
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        ttAdNative.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId(videoId) //广告位id
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .setExtraObject("gdt", "gdtRewardCustomData")
                        .setExtraObject("baidu", "baiduRewardCustomData")
                        .build())
                .build(), rewardLoadListener);
    }

    /**
     * A call made before the SDK has started is reported as error 501 and dropped, not queued.
     */
    public static void loadAndShowVideo(int positionId) {
        adSlot = positionId;
        requestCount ++;
        Log.i(TAG, "========loadAndShowVideo ");
        if (!sdkInited) {
            AdReporter.adError(adSlot, 1, 501, "sdk init fail", true);
            return;
        }
        // Runs on the UI thread. A cached ad plays at once; otherwise a load is started that will
        // play when cached.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    showRewardVideo(rewardVideoAd);
                }else {
                    loadRewardVideo(true);
                }
            }
        });
    }

    /**
     * Replaces the activity used to create ad loaders and to show reward videos.
     */
    public static void setActivity(FragmentActivity activity) {
        Log.i(TAG, "onActCreate");
        PangleAdManager.activity = activity;
    }

    /**
     * This hook and the ones below have empty bodies and do nothing.
     */
    public static void onRewardEvent(int type, boolean success) {
    }

    /**
     * Fixed list returned to the caller regardless of SDK state.
     */
    public static String getSupportedTypes() {
        return "1,3,5,6,7,8";
    }

    public static void onAdEventJson(int type, JSONObject jsonObject) {
    }

    public static void release() {
    }

    public static void onAdSkipped(int adType) {
    }

    public static void onCloseAd(int adType) {
    }

    public static void setDebugMode(boolean enable) {
    }

    /**
     * Clears the container and reports a splash close (slot 0, type 6). Load and render failures
     * call it too, so they report a close as well as an error; the reason argument is not read.
     */
    private static void removeSplash(String reason) {
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        AdReporter.adClosed(0, 6);
    }

    /**
     * Each key read here must be present, since toString on a missing entry throws
     * NullPointerException. This does not start the ad SDK, which onActivityCreate does later.
     */
    public static void init(Application application, Map<String, Object> init) {
        Log.i(TAG, "onAppCreate");
        appId = init.get("adAppId").toString();
        videoId = init.get("videoId").toString();
        splashId = init.get("splashId").toString();
        Log.i(TAG, "appId="+appId+", gVideoAdId="+videoId+", gSplashAdId="+splashId);

        String channel = init.get("channel").toString();
        String applogAppId = init.get("applogId").toString();
        InitConfig config = new InitConfig(applogAppId, channel);
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        config.setAutoStart(true);
        AppLog.init(application, config);
        // A non-empty result is parsed as an int and overrides the GameStore channel; text that is
        // not a number throws NumberFormatException.
        String subChannel = com.bytedance.applog.convert.a.a.b_2.b(application);
        if (subChannel != null && !subChannel.isEmpty()) {
            GameStore.setChannelOverride(Integer.parseInt(subChannel));
        }

        AdReporter.sceneId = logLevel;
    }

    /**
     * AppLog receives the numeric id as a decimal string.
     */
    public static void setUserId(int uid) {
        AppLog.setUserUniqueID(""+uid);
    }

    /**
     * Attaches the shared interaction listener before showing, so display, reward and close events
     * reach the reports below.
     */
    private static void showRewardVideo(TTRewardVideoAd rewardVideoAd) {
        rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
        rewardVideoAd.showRewardVideoAd(activity);
    }

    /**
     * One listener for every shown reward ad; it reads the static rewardVideoAd rather than the ad
     * that fired the event.
     */
    private static TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            // Reports null eCPM data when the ad has no mediation manager or show eCPM.
            JSONObject ecpm = buildEcpmInfo(rewardVideoAd.getMediationManager());
            AdReporter.adShowed(adSlot, 1, ecpm);
        }

        @Override
        public void onAdVideoBarClick() {
            AdReporter.adEmpty(adSlot, 1);
        }

        @Override
        public void onAdClose() {
            // Clearing first and then preloading with show off leaves a fresh ad cached for the
            // next request without playing it.
            rewardVideoAd = null;
            loadRewardVideo(false);
            AdReporter.adClosed(adSlot, 1);
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            AdReporter.adAward(adSlot, 1, isRewardValid);
        }

        @Override
        public void onVideoComplete() {
            AdReporter.adLoad(adSlot, 1);
        }

        @Override
        public void onVideoError() {
            // The ad is dropped without a reload, so the next request loads a new ad with show on.
            AdReporter.adError(adSlot, 1, 500, "video play error", true);
            rewardVideoAd = null;
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        }

        @Override
        public void onSkippedVideo() {
            AdReporter.adClick(adSlot, 1);
        }
    };

    /**
     * Reports the show with eCPM data, and on close removes the view through removeSplash. The
     * splash view is added to splashContainer only here.
     */
    private static void showSplash(CSJSplashAd ad) {
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                AdReporter.adShowed(0, 6, buildEcpmInfo(csjSplashAd.getMediationManager()));
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                removeSplash("ad_closed");
            }
        });
        View view = ad.getSplashView();
        splashContainer.addView(view);
    }

    /**
     * Returns null when there is no manager or no show eCPM; otherwise it returns a JSON object
     * with the price, platform name, slot id and unit 1.
     */
    private static JSONObject buildEcpmInfo(MediationBaseManager manager) {
        if (manager != null) {
            MediationAdEcpmInfo ecpmInfo = manager.getShowEcpm();
            if (ecpmInfo != null) {
                String ecpm = ecpmInfo.getEcpm();
                String platform = ecpmInfo.getSdkName();
                String localId = ecpmInfo.getSlotId();
                JSONObject adEcpm = new JSONObject();
                try {
                    // putOpt skips null values, so a missing field is left out of the JSON instead
                    // of stored as null.
                    adEcpm.putOpt("preEcpm", ecpm);
                    adEcpm.putOpt("ptfId", platform);
                    adEcpm.putOpt("ritId", localId);
                    adEcpm.putOpt("unit", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return adEcpm;
            }
        }
        return null;
    }

    /**
     * Supplies an empty Android id and MAC address and denies Android id, external write and audio
     * recording access. Wi-Fi state, OAID and the mediation privacy flags keep the defaults of the
     * base classes.
     */
    private static TTCustomController buildCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getAndroidId() {
                return "";
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return false;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }
        };
    }

    public static void setOaidCallback(OaidCallback callback) {
        // Each oaid AppLog loads is passed to the callback with code 200.
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(@NonNull IOaidObserver.Oaid oaid) {
                Log.i("UUID", "appLog获取oaid gOaid="+oaid.id);
                callback.onResult(200, oaid.id);
            }
        });
    }

    /**
     * Must run after init has set appId and after onActivityCreate has set activity and
     * splashContainer, because the start callback loads both ad types.
     */
    private static void initSdk(Application context) {
        String regTimeStr = GameStore.getSavedString(context, "RegTime", "");
        // On the first launch the current epoch time in seconds is saved, so regDay starts at 1.
        if (regTimeStr == null || regTimeStr.isEmpty()) {
            long now = new Date().getTime() / 1000;
            regTimeStr = "" + now;
            GameStore.putSavedString(context, "RegTime", regTimeStr);
        }
        int regTime = Integer.valueOf(regTimeStr);
        long now = new Date().getTime() / 1000;
        // Integer division counts whole days. For example, 90000 seconds after registration gives
        // 90000/86400 = 1, so regDay is 2.
        regDay = (int) ((now - regTime) / (24 * 3600)) + 1;
        // Covers a clock set back by a day or more: a difference of -90000 gives -1 + 1 = 0, which
        // is raised to 1.
        if (regDay < 1) {
            regDay = 1;
        }

        // The same GameStore channel, possibly overridden in init, is sent as both channel and
        // sub-channel.
        int channel = GameStore.getChannel();
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        userInfo.setUserId("msdk_user");
        userInfo.setGender("male");
        userInfo.setChannel(""+channel);
        userInfo.setSubChannel(""+channel);
        userInfo.setAge(999);
        userInfo.setUserValueGroup("msdk-demo-user-value-group");
        Map<String, String> customInfos = new HashMap<>();
        customInfos.put("regDay", ""+regDay);
        userInfo.setCustomInfos(customInfos);
        //初始化穿山甲SDK
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .useMediation(true)
                .supportMultiProcess(true)
                .customController(buildCustomController())
                .build());
        //启动SDK,开启初始化后，才能加载广告
        TTAdSdk.start(new TTAdSdk.Callback() {
            // The reward preload, the splash request and DramaManager.init all run only after the SDK
            // has started. loadSplashAd2 needs splashContainer, which onActivityCreate sets before
            // calling initSdk.
            @Override
            public void success() {
                Log.i(TAG, "tt sdk init success: "+ TTAdSdk.isInitSuccess());
                sdkInited = true;
                loadRewardVideo(false);
                loadSplashAd2(0);
                DramaManager.init(context, loadCallback);
            }

            @Override
            public void fail(int code, String msg) {
                // On failure sdkInited stays false, so every later loadAndShowVideo reports error
                // 501.
                Log.i(TAG, "tt sdk init fail:  code = " + code+" msg = "+msg);
            }
        });
    }

    /**
     * The argument is not read. Returns at once when no container has been registered; otherwise
     * it loads on the UI thread.
     */
    public static void loadSplashAd2(int ad_position_splash) {
        Log.i(TAG, "开屏广告加载"+splashId);
        if (splashContainer == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        ttAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(splashId)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .build(), new TTAdNative.CSJSplashAdListener(){

                    @Override
                    public void onSplashLoadSuccess() {
                        Log.i(TAG, "onSplashLoadSuccess");
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        // Load and render failures both clear the container, then report the SDK
                        // error code and message for slot 0, type 6.
                        removeSplash("load_fail");
                        AdReporter.adError(0, 6, csjAdError.getCode(), csjAdError.getMsg(), true);
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                        // The ad is shown only after it has rendered; onSplashLoadSuccess only
                        // logs.
                        showSplash(csjSplashAd);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        removeSplash("render_fail");
                        AdReporter.adError(0, 6, csjAdError.getCode(), csjAdError.getMsg(), true);
                    }
                }, 3500);
            }
        });
    }

    /**
     * Called again on a later activity creation after the SDK has started, it reuses the SDK and
     * only answers the callback and reloads the splash.
     */
    public static void onActivityCreate(FragmentActivity activity, FrameLayout container, DramaManager.InitCallback callback) {
        Log.i(TAG, "onActCreate");
        PangleAdManager.activity = activity;
        loadCallback = callback;

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the full display size.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight =dm.heightPixels;

        splashContainer = container;
        if (sdkInited) {
            if (callback != null) {
                // DramaManager.init runs only in the first start path, so on later calls the
                // callback gets onStart(200) directly.
                callback.onStart(200);
            }
            loadSplashAd2(0);
        }else {
            initSdk(activity.getApplication());
        }
    }
}
