/*
 * Holds the player's reward economy as static state: parsed task, sign-in, withdraw and
 * reward-range configs, the cached balance and ticket count, and per-series episode unlocks. init
 * restores saved counters, and loadConfig parses the config JSON and hands ad positions to
 * AdManager. setActivity must run before anything that reads GameStore or shows a toast. Rewards
 * arrive from AdManager in onAdReward, which grants items by sending addItemData messages through
 * GameBridge and posting EventBus events; amount and ticketCount change only when onBalanceChanged
 * reports back. Per-day values use GameStore's today accessors and lasting values use its normal
 * accessors.
 */
package com.telmenia.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.ads.DramaInfo;
import app.analytics.EventCodes;
import app.analytics.GameBridge;
import app.analytics.GameStore;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RewardManager {

	private static Activity activity;
	/**
	 * The whole parsed config is kept so that loadGroupConfig can refilter WithdrawConfig and
	 * RewardConfig when the group changes.
	 */
	private static JSONObject configJson = new JSONObject();
	public static boolean debugMode = false;
	public static List<TaskStatus> signConfigs;
	public static List<ItemAmount> withdrawConfigs;
	public static List<AchievementInfo> taskConfigs;
	public static List<PointRangeConfig> rewardConfigs;
	public static int groupType = 0;
	public static String groupName = "a";
	/**
	 * Balance in the units that formatAmountWithDigits scales, updated only by onBalanceChanged.
	 * randomReward and getCurrentMultiplier pick their reward range from it.
	 */
	public static long amount = 0;
	public static int ticketCount = 0;
	public static DramaInfo selectedDrama;
	public static int freeRewardCount = 0;
	public static int signTotal = 0;
	public static int maxFreeRewardCount = 10;
	/**
	 * Entries are strings of the form seriesId_index, for example 42_3, persisted under
	 * kDpCompletedArr.
	 */
	private static JSONArray completedRewards;
	public static List<DramaUnlock> dramaUnlocks;
	public static boolean historyChanged;
	/**
	 * Memo for getIncomeJson, so the random amount it shows stays fixed until clearIncomeCache
	 * runs; onAdReward calls that after every reward.
	 */
	private static JSONObject incomeCache;

	/**
	 * Episode indexes unlocked for one series; a new series starts with episodes 1 through 7
	 * unlocked.
	 */
	public static class DramaUnlock {
		public long seriesId;
		public List<Integer> unlockedIndexes;

		public DramaUnlock(long seriesId) {
			this.seriesId = seriesId;
			this.unlockedIndexes = new ArrayList<>();
			for (int i = 0; i < 7; i++) {
				this.unlockedIndexes.add(i + 1);
			}
		}

		public DramaUnlock(long seriesId, List<Integer> unlockedIndexes) {
			this.seriesId = seriesId;
			this.unlockedIndexes = unlockedIndexes;
		}
	}

	public interface ClickCallback {
		void onViewClick(View view);

		void onItemClick(View view, int position);
	}

	public static boolean isTodaySigned() {
		int todaySigned = (int) GameStore.getTodayValue(activity, "kTodaySigned", 0);
		return todaySigned == 1;
	}

	public static void setActivity(Activity activity) {
		RewardManager.activity = activity;
		AdManager.attachActivity(activity);
	}

	/**
	 * Dispatches a granted ad by position. 1001 grants param as the amount and resets the
	 * free-reward count. 1002 to 1005 and 1008 grant a random full amount, and 1008 adds two
	 * tickets. 1006 signs in, and 1007 bumps task 2 and then claims it. Every position, unknown
	 * ones included, then drops the income cache, records the view for cooldown and daily limits,
	 * and advances task 3.
	 */
	public static void onAdReward(int positionId, int param) {
		switch (positionId) {
			case 1001: {
				grantItems(positionId, true, 0, param, param);
				resetFreeRewardCount();
				break;
			}
			case 1002:
			case 1003:
			case 1004:
			case 1005: {
				grantItems(positionId, false, 0, randomReward(true), param);
				break;
			}
			case 1006: {
				signToday();
				break;
			}
			case 1007: {
				// Task 2 is bumped here instead of through advanceTask because advanceTask only
				// moves tasks in status 0, while loadConfig keeps task 2 at 1 or 2.
				AchievementInfo dailyTask = findTask(2);
				int progress = getTaskProgress(2);
				if (progress < dailyTask.condition) {
					dailyTask.progress = progress + 1;
					GameStore.putTodayValue(activity, "kTask" + dailyTask.id, dailyTask.progress);
				}
				claimTask(2);
				break;
			}
			case 1008: {
				grantItems(positionId, true, 2, randomReward(true), param);
				break;
			}
		}
		clearIncomeCache();
		AdManager.recordAdShown(positionId);
		advanceTask(3);
	}

	public static void init(Application application) {
		restoreState(application);
		AdManager.initSdk(application);
	}

	/**
	 * Signs in at most once per day and not past a total of 7 until restoreState resets it. The
	 * new total selects the SignConfig entry with that id, so the third sign-in uses id 3. A zero
	 * item404Count falls back to a random full amount, and item402Count supplies the tickets.
	 */
	public static void signToday() {
		int todaySigned = (int) GameStore.getTodayValue(activity, "kTodaySigned", 0);
		if (todaySigned != 0 || signTotal >= 7) {
			return;
		}
		GameStore.putTodayValue(activity, "kTodaySigned", 1);
		signTotal = signTotal + 1;
		GameStore.putNormalValue(activity, "kSignTotal", signTotal);
		for (TaskStatus signConfig : signConfigs) {
			if (signConfig.id != signTotal) {
				continue;
			}
			long amount = signConfig.item404Count;
			if (amount == 0) {
				amount = randomReward(true);
			}
			grantItems(1006, false, signConfig.item402Count, amount, 0);
			break;
		}
	}

	/**
	 * Only a task whose extra is 1 pays out, and it moves to 2. Task 1 also records today's login
	 * reward. Task 2 drops back to 1 while its progress is below condition, so it can be claimed
	 * again after each ad at position 1007. The status is saved under kTaskStatus plus the id.
	 */
	public static void claimTask(int taskId) {
		AchievementInfo task = findTask(taskId);
		if (task.extra != 1) {
			return;
		}
		task.extra = 2;
		if (task.id == 1) {
			GameStore.putTodayValue(activity, "kTodayLoginRw", 1);
		} else if (task.id == 2 && task.progress < task.condition) {
			task.extra = 1;
		}
		GameStore.putTodayValue(activity, "kTaskStatus" + task.id, task.extra);
		long amount = task.item404Count;
		if (amount == 0) {
			amount = randomReward(true);
		}
		grantItems(taskId, false, task.item402Count, amount, 0);
	}

	/**
	 * Rebuilds withdrawConfigs and rewardConfigs from the entries whose group tag matches. A
	 * missing array or a bad entry stops the filtering and leaves the lists partly filled.
	 */
	private static void loadGroupConfig(String groupTag) {
		withdrawConfigs = new ArrayList<>();
		rewardConfigs = new ArrayList<>();
		try {
			JSONArray withdrawArray = configJson.optJSONArray("WithdrawConfig");
			for (int i = 0; i < withdrawArray.length(); i++) {
				ItemAmount itemAmount = new ItemAmount((JSONObject) withdrawArray.get(i));
				if (itemAmount.groupTag.equals(groupTag)) {
					withdrawConfigs.add(itemAmount);
				}
			}
			JSONArray rewardArray = configJson.optJSONArray("RewardConfig");
			for (int i = 0; i < rewardArray.length(); i++) {
				JSONObject jsonObject = rewardArray.getJSONObject(i);
				if (jsonObject.optString("group_tag").equals(groupTag)) {
					rewardConfigs.add(new PointRangeConfig(jsonObject));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resetFreeRewardCount() {
		freeRewardCount = 0;
		GameStore.putNormalValue(activity, "kFreeRdCount", 0);
	}

	public static void clearIncomeCache() {
		incomeCache = null;
	}

	/**
	 * Writes every series as an object with id and idxs under kDpUnlock, the same shape that
	 * restoreState reads back.
	 */
	private static void saveDramaUnlocks() {
		JSONArray array = new JSONArray();
		try {
			for (DramaUnlock unlock : dramaUnlocks) {
				JSONObject unlockJson = new JSONObject();
				unlockJson.put("id", unlock.seriesId);
				JSONArray indexArray = new JSONArray();
				for (int i = 0; i < unlock.unlockedIndexes.size(); i++) {
					indexArray.put(unlock.unlockedIndexes.get(i));
				}
				unlockJson.put("idxs", indexArray);
				array.put(unlockJson);
			}
			GameStore.putNormalValue(activity, "kDpUnlock", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postEvent(EventCodes.GameEvent event, int code, JSONObject data) {
		EventResult result = new EventResult(event, code, data);
		EventBus.getDefault().post(result);
	}

	/**
	 * Each series and episode pair counts once; a repeat call neither stores it nor advances task
	 * 4.
	 */
	public static void completeDramaReward(long seriesId, int index) {
		if (!isRewardCompleted(seriesId, index)) {
			completedRewards.put(seriesId + "_" + index);
			GameStore.putNormalValue(activity, "kDpCompletedArr", completedRewards);
			advanceTask(4);
		}
	}

	/**
	 * Needs a positive local ticket count and an index that is not yet unlocked. The ticket is
	 * deducted by sending a -1 item message, so ticketCount changes only when onBalanceChanged
	 * reports the new value, while the index is added and saved at once.
	 */
	public static boolean unlockDrama(DramaUnlock drama, int index) {
		if (RewardManager.ticketCount <= 0) {
			return false;
		}
		if (containsEpisode(drama, index)) {
			showToast("短剧不需要重新解锁");
			return false;
		}
		addTicketItem(-1);
		drama.unlockedIndexes.add(index);
		saveDramaUnlocks();
		StatReporter.reportDramaUnlock(drama.seriesId, index);
		showToast("解锁短剧成功，消耗一张观影券");
		return true;
	}

	/**
	 * Receives updated balances keyed by item id: 404 sets amount and 402 sets ticketCount, each
	 * followed by an event, and other ids are ignored. A 402 count is cast to Integer rather than
	 * parsed, unlike the 404 path.
	 */
	public static void onBalanceChanged(String id, Object count) {
		if (id.equals("404")) {
			amount = Long.parseLong(String.valueOf(count));
			postEvent(EventCodes.GameEvent.EVENT_ADD_AMOUNT, 200, new SafeJsonObject("amount", amount));
		} else if (id.equals("402")) {
			ticketCount = (Integer) count;
			postEvent(EventCodes.GameEvent.EVENT_ADD_QUAN, 200, new SafeJsonObject("quan", ticketCount));
		}
	}

	/**
	 * An empty name keeps the configs of the previous group.
	 */
	public static void setGroup(int type, String name) {
		RewardManager.groupType = type;
		RewardManager.groupName = name;
		if (!name.isEmpty()) {
			loadGroupConfig(name);
		}
	}

	public static void showToast(String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

			}
		});
	}

	public static void addAmountItem(long amount) {
		sendItemData(404, amount);
	}

	/**
	 * Caps the running total at 8; at 6, adding 2 succeeds and adding 3 fails. Zero or negative
	 * counts are refused.
	 */
	public static boolean tryAddFreeReward(int count) {
		if (freeRewardCount + count > 8 || count <= 0) {
			return false;
		}
		freeRewardCount = freeRewardCount + count;
		GameStore.putNormalValue(activity, "kFreeRdCount", freeRewardCount);
		return true;
	}

	/**
	 * Wraps the item id and count in an addItemData message for GameBridge; nothing local is
	 * changed here.
	 */
	private static void sendItemData(int id, Object count) {
		JSONObject data = new JSONObject();
		try {
			data.putOpt("id", id);
			data.putOpt("count", count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject message = new JSONObject();
		try {
			message.putOpt("module", "auth");
			message.putOpt("sdkName", "sdk");
			message.putOpt("eventKey", "addItemData");
			message.putOpt("code", 200);
			message.putOpt("data", data);
			message.putOpt("errorMsg", "success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameBridge.send(message);
	}

	public static void addTicketItem(int count) {
		sendItemData(402, count);
	}

	/**
	 * Moves only tasks in status 0, and only up to condition; the step that reaches condition
	 * makes the task claimable (1). The status changes in memory only, and claimTask is what
	 * writes kTaskStatus.
	 */
	public static void advanceTask(int taskId) {
		int todayValue;
		AchievementInfo task = findTask(taskId);
		if (task.extra != 0) {
			return;
		}
		int progress = getTaskProgress(taskId);
		if (progress < task.condition) {
			todayValue = progress + 1;
			task.progress = todayValue;
			if (todayValue == task.condition) {
				task.extra = 1;
			}
			GameStore.putTodayValue(RewardManager.activity, "kTask" + taskId, todayValue);
			postEvent(EventCodes.GameEvent.EVENT_TASK_PROGRESS, 200, new SafeJsonObject("taskId", taskId));
		}
	}

	/**
	 * Picks the first range whose totalRange holds the current balance, with -1 as an open upper
	 * bound, then draws from rwRange[0] up to but not including rwRange[1]. For example, a range
	 * of 100 to 200 yields 100 to 199, and with fullAmount false a divisor of 10 turns that into
	 * 10 to 19. When no range matches the result is 0, which grantItems then leaves out.
	 */
	public static long randomReward(boolean fullAmount) {
		PointRangeConfig pointRangeConfig = null;
		for (PointRangeConfig config : rewardConfigs) {
			if (amount >= config.totalRange[0] && (config.totalRange[1] == -1 || amount < config.totalRange[1])) {
				pointRangeConfig = config;
				break;
			}
		}
		long reward = 0;
		if (pointRangeConfig != null) {
			long[] range = pointRangeConfig.rwRange;
			long value = ((long) (Math.random() * (range[1] - range[0]))) + range[0];
			if (!fullAmount) {
				value /= pointRangeConfig.divisor;
			}
			reward = value;
		}
		return reward;
	}

	/**
	 * Sends positive ticket and amount values as item messages and lists them in an
	 * EVENT_GAIN_ITEMS event. Zero or negative values are left out, and the event is posted even
	 * when the list is empty.
	 */
	private static void grantItems(int positionId, boolean isReward, int ticketCount, long amount, int param) {
		JSONArray itemsArray = new JSONArray();
		if (ticketCount > 0) {
			addTicketItem(ticketCount);
			itemsArray.put(new ItemCount(402, ticketCount));
		}
		if (amount > 0) {
			addAmountItem(amount);
			itemsArray.put(new ItemCount(404, amount));
		}
		SafeJsonObject eventData = new SafeJsonObject("items", itemsArray);
		eventData.putSafely("positionId", positionId);
		eventData.putSafely("watching", isReward);
		eventData.putSafely("param", param);
		postEvent(EventCodes.GameEvent.EVENT_GAIN_ITEMS, 200, eventData);
	}

	public static int getCompletedCount() {
		return completedRewards.length();
	}

	public static DramaUnlock getOrCreateDramaUnlock(long seriesId) {
		DramaUnlock existingUnlock = null;
		for (int i = 0; i < dramaUnlocks.size(); i++) {
			if (dramaUnlocks.get(i).seriesId == seriesId) {
				existingUnlock = dramaUnlocks.get(i);
				break;
			}
		}
		if (existingUnlock == null) {
			DramaUnlock newUnlock = new DramaUnlock(seriesId);
			dramaUnlocks.add(newUnlock);
			saveDramaUnlocks();
			return newUnlock;
		}
		return existingUnlock;
	}

	public static long getFirstWithdrawAmount() {
		return withdrawConfigs.get(0).amount;
	}

	/**
	 * ad_amount is a full random reward and fr_amount is that value divided by the current range's
	 * divisor; for example, 1200 with divisor 4 gives 300.
	 */
	public static JSONObject getIncomeJson() {
		if (incomeCache == null) {
			incomeCache = new JSONObject();
			try {
				long amount = randomReward(true);
				int multiplier = getCurrentMultiplier();
				incomeCache.put("ad_amount", amount);
				incomeCache.put("fr_amount", amount / multiplier);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return incomeCache;
	}

	/**
	 * Uses the same range lookup as randomReward and falls back to 1 when no range matches.
	 */
	public static int getCurrentMultiplier() {
		for (PointRangeConfig config : rewardConfigs) {
			if (amount >= config.totalRange[0] && (config.totalRange[1] == -1 || amount < config.totalRange[1])) {
				return config.divisor;
			}
		}
		return 1;
	}

	/**
	 * Looks up the range for the given amount rather than for the balance, and returns 2 places
	 * when no range matches.
	 */
	public static int getDecimalPlaces(long amount) {
		for (PointRangeConfig config : rewardConfigs) {
			if (amount >= config.totalRange[0] && (config.totalRange[1] == -1 || amount < config.totalRange[1])) {
				return config.pointCount;
			}
		}
		return 2;
	}

	/**
	 * Takes its decimal places from the range of the current balance, not from the amount being
	 * formatted.
	 */
	public static String formatAmount(long amount) {
		int decimalPlaces = getDecimalPlaces(RewardManager.amount);
		return formatAmountWithDigits(amount, decimalPlaces);
	}

	@SuppressLint("DefaultLocale")
	public static String formatAmountWithDigits(long amount, int digits) {
		String string = null;
		double units = amount / 100000000.0;
		switch (digits) {
			case 1:
				string = String.format("%.1f", units);
				break;
			case 2:
				string = String.format("%.2f", units);
				break;
			case 3:
				string = String.format("%.3f", units);
				break;
			case 4:
				string = String.format("%.4f", units);
				break;
			case 5:
				string = String.format("%.5f", units);
				break;
			case 6:
				string = String.format("%.6f", units);
				break;
			case 7:
				string = String.format("%.7f", units);
				break;
			case 8:
				string = String.format("%.8f", units);
				break;
			case 0:
				string = String.format("%.0f", units);
				break;
			default:
				string = String.format("%.2f", units);
				break;
		}
		return string;
	}

	/**
	 * Returns the first task with this id, or null when none matches.
	 */
	public static AchievementInfo findTask(int taskId) {
		for (AchievementInfo task : taskConfigs) {
			if (task.id == taskId) {
				return task;
			}
		}
		return null;
	}

	private static int getTaskProgress(int taskId) {
		return (int) GameStore.getTodayValue(activity, "kTask" + taskId, 0);
	}

	private static int getTaskStatus(int taskId) {
		return (int) GameStore.getTodayValue(activity, "kTaskStatus" + taskId, 0);
	}

	public static String formatCurrentAmount() {
		int decimalPlaces = getDecimalPlaces(amount);
		return formatAmountWithDigits(amount, decimalPlaces);
	}

	/**
	 * Parses the config, then derives each task's extra from today's stored values. Task 1 is 2
	 * once today's login reward is claimed and 1 otherwise. Task 2 is 1 while progress is below
	 * condition. Other tasks keep a stored 2, or else become 1 at condition and 0 below it.
	 * Withdraw and reward ranges fall back to group a when the current group has no withdraw
	 * entries, and ad positions go to AdManager last.
	 */
	public static void loadConfig(String json) {

		try {
			RewardManager.configJson = new JSONObject(json);
			RewardManager.taskConfigs = new ArrayList<>();
			JSONArray taskArray = RewardManager.configJson.optJSONArray("TaskConfig");
			for (int i = 0; i < taskArray.length(); i++) {
				RewardManager.taskConfigs.add(new AchievementInfo((JSONObject) taskArray.get(i)));
			}
			for (AchievementInfo achievementInfo : RewardManager.taskConfigs) {
				achievementInfo.progress = getTaskProgress(achievementInfo.id);
				if (achievementInfo.id == 1) {
					if (isLoginRewardClaimed()) {
						achievementInfo.extra = 2;
					} else {
						achievementInfo.extra = 1;
					}
				} else if (achievementInfo.id == 2) {
					if (achievementInfo.progress < achievementInfo.condition) {
						achievementInfo.extra = 1;
					} else {
						achievementInfo.extra = 2;
					}
				} else {
					achievementInfo.extra = getTaskStatus(achievementInfo.id);
					if (achievementInfo.extra != 2) {
						if (achievementInfo.progress < achievementInfo.condition) {
							achievementInfo.extra = 0;
						} else {
							achievementInfo.extra = 1;
						}
					}
				}
			}
			RewardManager.signConfigs = new ArrayList<>();
			JSONArray signArray = RewardManager.configJson.optJSONArray("SignConfig");
			for (int i = 0; i < signArray.length(); i++) {
				RewardManager.signConfigs.add(new TaskStatus((JSONObject) signArray.get(i)));
			}
			loadGroupConfig(RewardManager.groupName);
			if (RewardManager.withdrawConfigs.size() == 0 && !RewardManager.groupName.equals("a")) {
				loadGroupConfig("a");
			}
			AdManager.loadAdPositions(RewardManager.configJson.optJSONArray("ad_positions"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the in-memory lists and balance, then reloads the saved counters. A total of 7 or
	 * more is cleared only when today's sign flag is 0, so the seventh sign-in stays counted on
	 * the restore that follows it on the same day.
	 */
	private static void restoreState(Context context) {
		signConfigs = new ArrayList<>();
		taskConfigs = new ArrayList<>();
		withdrawConfigs = new ArrayList<>();
		dramaUnlocks = new ArrayList<>();
		amount = 0;
		ticketCount = 0;
		freeRewardCount = (int) GameStore.getNormalValue(context, "kFreeRdCount", 0);
		signTotal = (int) GameStore.getNormalValue(context, "kSignTotal", 0);
		int todayValue = (int) GameStore.getTodayValue(context, "kTodaySigned", 0);
		if (signTotal >= 7 && todayValue == 0) {
			signTotal = 0;
			GameStore.putNormalValue(context, "kSignTotal", 0);
		}
		Object savedUnlocks = GameStore.getNormalValue(context, "kDpUnlock", null);
		if (savedUnlocks != null) {
			try {
				JSONArray unlockArray = (JSONArray) savedUnlocks;
				for (int i = 0; i < unlockArray.length(); i++) {
					JSONObject unlockJson = (JSONObject) unlockArray.get(i);
					JSONArray indexArray = unlockJson.optJSONArray("idxs");
					List<Integer> indexes = new ArrayList<>();
					for (int j = 0; j < indexArray.length(); j++) {
						// Stored indexes are cast to Integer; an entry that fails stops the
						// loading of the rest.
						indexes.add((Integer) indexArray.get(j));
					}
					DramaUnlock dramaUnlock = new DramaUnlock(unlockJson.optLong("id"), indexes);
					dramaUnlocks.add(dramaUnlock);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		completedRewards = (JSONArray) GameStore.getNormalValue(context, "kDpCompletedArr", null);
		if (completedRewards == null) {
			completedRewards = new JSONArray();
		}

	}

	private static boolean isRewardCompleted(long seriesId, int index) {
		try {
			String key = seriesId + "_" + index;
			for (int i = 0; i < RewardManager.completedRewards.length(); i++) {
				if (key.equals((String) RewardManager.completedRewards.get(i))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates and saves a default entry for an unseen series, so the first check of any episode
	 * from 1 to 7 returns true.
	 */
	public static boolean isEpisodeUnlocked(long seriesId, int index) {
		DramaUnlock drama = getOrCreateDramaUnlock(seriesId);
		for (int i = 0; i < drama.unlockedIndexes.size(); i++) {
			if (drama.unlockedIndexes.get(i) == index) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsEpisode(DramaUnlock drama, int index) {
		for (int i = 0; i < drama.unlockedIndexes.size(); i++) {
			if (drama.unlockedIndexes.get(i) == index) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLoginRewardClaimed() {
		int todayloginRw = (int) GameStore.getTodayValue(activity, "kTodayLoginRw", 0);
		return todayloginRw == 1;
	}
}
