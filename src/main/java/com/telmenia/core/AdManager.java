/*
 * Gates, launches and settles rewarded video ads for configured positions. loadAdPositions builds
 * the per-position TaskConfig map that every other method reads. requestAd checks the shared
 * adReady flag, clears the position's active flag, and then either calls PangleAdManager or, in
 * debug mode, fakes award and close events. Ad events come back through the listener registered by
 * attachActivity into onAdCallback: an award marks the position active, and a later close posts a
 * delayed finish that grants the reward through RewardManager only if the award came first.
 * Cooldown end times and daily counts are kept in GameStore under per-position keys, read by
 * canShowAd and written by recordAdShown.
 */
package com.telmenia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import app.ads.PangleAdManager;
import app.analytics.AdReporter;
import app.analytics.EventCodes;
import app.analytics.GameStore;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

	/**
	 * Context for every GameStore read and write here; it is set only by attachActivity, so
	 * canShowAd and recordAdShown depend on that call having run.
	 */
	private static Activity activity;
	/**
	 * True when no ad is in flight. requestAd clears it, and only a close event or a non-200
	 * callback sets it again, so a second request in between is refused.
	 */
	private static boolean adReady;
	private static AdReporter.AdEventListener adListener;
	private static JSONArray adPositions;
	/**
	 * Keyed by TaskConfig.id and null until loadAdPositions runs, so getAdConfig and all its
	 * callers need the config loaded first.
	 */
	private static Map<Integer, TaskConfig> adConfigs;

	static {
		adListener = new AdReporter.AdEventListener() {
			@Override
			public void onEvent(String eventName, int code, int positionId, int flag, String msg, JSONObject dataJson) {
				onAdCallback(eventName, code, positionId, flag, msg, dataJson);
			}
		};
		// Starts ready so that the first request is not refused.
		adReady = true;
	}

	/**
	 * Defers the outcome of an ad by 120 ms on the looper of the calling thread. For code 200 the
	 * reward is granted before the finish event is posted, so EVENT_AD_FINISH arrives after the
	 * items; any other code only posts the finish event carrying positionId and param.
	 */
	private static void delayAdCallback(final int code, final int positionId, final int param) {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (code == 200) {
					RewardManager.onAdReward(positionId, param);
				}
				SafeJsonObject eventData = new SafeJsonObject("positionId", positionId);
				eventData.putSafely("param", param);
				RewardManager.postEvent(EventCodes.GameEvent.EVENT_AD_FINISH, code, eventData);
			}
		}, 120L);

	}

	public static TaskConfig getAdConfig(int positionId) {
		return adConfigs.get(positionId);
	}

	/**
	 * 判断是否可以展示广告
	 */
	public static boolean canShowAd(int adPositionId) {
		TaskConfig taskConfig = getAdConfig(adPositionId);
		if (taskConfig == null) {
			return false;
		}
		// The stored end time is in epoch seconds; for example, a stored 1000 with now at 990
		// blocks the ad for 10 more seconds.
		if (taskConfig.coolTime > 0) {
			long coolEndTime = Long.parseLong(String.valueOf(GameStore.getNormalValue(activity, "kAdCoolEndTime" + adPositionId, 0)));
			long currentTime = System.currentTimeMillis() / 1000;
			if (coolEndTime > currentTime) {
				return false;
			}
		}
		// A dailyLimit of zero or less means unlimited; otherwise a limit of 5 allows today's
		// counts 0 through 4.
		int adCount = (int)GameStore.getTodayValue(activity, "kAdCount" + adPositionId, 0);
		if (taskConfig.dailyLimit <= 0) {
			return true;
		}
		if (adCount < taskConfig.dailyLimit) {
			return true;
		}
		return false;
	}

	public static void attachActivity(Activity activity) {
		AdManager.activity = activity;
		AdReporter.setListener(adListener);

	}

	/**
	 * Ignores events whose flag is not 1 or whose position is not positive. For code 200 the event
	 * name is mapped to an index, and only error (0), close (3) and award (5) act on it; unknown
	 * names map to -1 and do nothing. Any code other than 200 ends the attempt with 501 and makes
	 * the manager ready again.
	 */
	private static void onAdCallback(String eventName, int code, int positionId, int flag, String msg, JSONObject dataJson) {
		if (flag != 1 || positionId <= 0) {
			return;
		}
		TaskConfig taskConfig = getAdConfig(positionId);
		if (taskConfig == null) {
			RewardManager.showToast("广告配置错误" + positionId);
			return;
		}
		if (code == 200) {
			int eventIndex = -1;
			switch (eventName) {
				case "ad_loaded": {
					eventIndex = 1;
					break;
				}
				case "ad_showed": {
					eventIndex = 2;
					break;
				}
				case "ad_closed": {
					eventIndex = 3;
					break;
				}
				case "ad_clicked": {
					eventIndex = 4;
					break;
				}
				case "ad_award": {
					eventIndex = 5;
					break;
				}
				case "ad_playend": {
					eventIndex = 6;
					break;
				}
				case "ad_skip": {
					eventIndex = 7;
					break;
				}
				case "ad_error": {
					eventIndex = 0;
					break;
				}
			}
			switch (eventIndex) {
				case 0: {
					RewardManager.showToast("广告播放异常，请稍后再试");
					break;
				}
				case 3: {
					// active is set only by an award event after requestAd cleared it, so a close
					// without an award reports 301 and grants nothing.
					if(taskConfig.active) {
						delayAdCallback(200, positionId, taskConfig.usedCount);
					} else {
						delayAdCallback(301, positionId, taskConfig.usedCount);
					}
					adReady = true;
					break;
				}
				case 5: {
					taskConfig.active = true;
					break;
				}
			}
		} else {
			adReady = true;
			RewardManager.showToast("广告播放异常，请稍后再试");
			delayAdCallback(501, positionId, taskConfig.usedCount);
		}
	}

	/**
	 * Called from RewardManager.onAdReward after a reward is granted. It bumps today's count and,
	 * when there is a cooldown, stores now plus coolTime minutes; for example, coolTime 3 at now
	 * 1000 stores 1180.
	 */
	public static void recordAdShown(int positionId) {
		TaskConfig taskConfig = getAdConfig(positionId);
		if (taskConfig == null) {
			return;
		}
		// Ads watched today
		int watchedCount = (int)GameStore.getTodayValue(activity, "kAdCount" + positionId, 0);
		GameStore.putTodayValue(activity, "kAdCount" + positionId, watchedCount + 1);
		// Cooldown minutes
		if (taskConfig.coolTime > 0) {
			long now = System.currentTimeMillis() / 1000;
			GameStore.putNormalValue(activity,"kAdCoolEndTime" + positionId, now + taskConfig.coolTime * 60);
		}
	}

	/**
	 * Replaces the whole map. A malformed entry stops the loop, so only the entries parsed before
	 * it are kept, and a duplicate id keeps the last entry.
	 */
	public static void loadAdPositions(JSONArray positions) {
		adPositions = positions;
		adConfigs = new HashMap<>();
		try {
			int length = adPositions.length();
			for (int i = 0; i < length; i++) {
				TaskConfig taskConfig = new TaskConfig((JSONObject) adPositions.get(i));
				AdManager.adConfigs.put(taskConfig.id, taskConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAd(int positionId) {
		requestAd(positionId, 0);
	}

	/**
	 * param is stored as usedCount and comes back as the param of the delayed reward and finish
	 * callbacks. A request refused for readiness still posts a 501 finish event, while a missing
	 * config only shows a toast and posts nothing.
	 */
	public static void requestAd(int positionId, int param) {
		StatReporter.reportAdRequest(positionId, 1);
		if (!adReady) {
			RewardManager.showToast("广告请求中，请稍后再点击");
			RewardManager.postEvent(EventCodes.GameEvent.EVENT_AD_FINISH, 501, new SafeJsonObject("err", "o"));
			return;
		}
		TaskConfig taskConfig = getAdConfig(positionId);
		if (taskConfig == null) {
			RewardManager.showToast("广告配置错误" + positionId);
			return;
		}
		taskConfig.usedCount = param;
		taskConfig.active = false;
		adReady = false;
		// Debug mode replays an award at 800 ms and a close at 1000 ms through the listener, so
		// the normal callback path grants the reward with code 200.
		if (!RewardManager.debugMode) {
			PangleAdManager.loadAndShowVideo(positionId);
		} else {
			RewardManager.showToast("调试广告，1秒后发放奖励");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adListener.onEvent("ad_award", 200, positionId, 1, "", null);
				}
			}, 800L);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					adListener.onEvent("ad_closed", 200, positionId, 1, "", null);
				}
			}, 1000L);
		}
	}

	public static void initSdk(Application application) {
	}
}
