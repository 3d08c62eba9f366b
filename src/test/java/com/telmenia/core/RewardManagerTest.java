/*
 * Runs RewardManager over GameStore's SharedPreferences-backed store with a fixed JSON config.
 * setUp drops GameStore's in-memory caches so values are read back from disk. It then inits, binds
 * an activity, chooses group a, zeros the balance and loads the config. Events from the default
 * EventBus are kept in arrival order, so assertions index into that list.
 */
package com.telmenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.analytics.EventCodes;
import app.analytics.GameStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** J12: the economy rules of RewardManager over GameStore. */
@RunWith(RobolectricTestRunner.class)
public class RewardManagerTest {
    /**
     * Group a has two reward bands split at a total of 1000, with -1 marking an open upper bound,
     * while group b has one band. Task 4 has no items and task 2 awards a 404 count of 0.
     */
    private static final String CONFIG = "{"
            + "\"TaskConfig\":[{\"id\":1,\"desc\":\"登录\",\"condition\":1,\"items\":[{\"id\":402,\"count\":1},{\"id\":404,\"count\":500}]},"
            + "{\"id\":2,\"desc\":\"看视频\",\"condition\":2,\"items\":[{\"id\":404,\"count\":0}]},"
            + "{\"id\":3,\"desc\":\"看广告\",\"condition\":2,\"items\":[{\"id\":402,\"count\":2}]},"
            + "{\"id\":4,\"desc\":\"看剧\",\"condition\":3,\"items\":[]}],"
            + "\"SignConfig\":[" + signDays() + "],"
            + "\"WithdrawConfig\":[{\"id\":1,\"amount\":100000000,\"group_tag\":\"a\"},{\"id\":2,\"amount\":7,\"group_tag\":\"b\"}],"
            + "\"RewardConfig\":[{\"id\":1,\"group_tag\":\"a\",\"point_count\":4,\"divisor\":3,\"total_range\":[0,1000],\"rw_range\":[300,600]},"
            + "{\"id\":2,\"group_tag\":\"a\",\"point_count\":2,\"divisor\":2,\"total_range\":[1000,-1],\"rw_range\":[10,20]},"
            + "{\"id\":3,\"group_tag\":\"b\",\"point_count\":1,\"divisor\":5,\"total_range\":[0,-1],\"rw_range\":[50,60]}],"
            + "\"ad_positions\":[{\"id\":1006,\"daily_limit\":1,\"cool_time\":0,\"items\":\"[]\"}]}";

    private final List<EventResult> events = new ArrayList<>();
    private Activity activity;

    /**
     * Sign-in day d awards d tickets; day 3, for example, gives item 402 with count 3.
     */
    private static String signDays() {
        StringBuilder days = new StringBuilder();
        for (int d = 1; d <= 7; d++) {
            if (d > 1) days.append(',');
            days.append("{\"id\":").append(d).append(",\"items\":[{\"id\":402,\"count\":").append(d).append("}]}");
        }
        return days.toString();
    }

    @Subscribe
    public void onEvent(EventResult event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Each test is a fresh install: no store read into memory yet.
        for (String cache : new String[] {"prefs", "todayData", "normalData", "savedData"}) {
            // These names must match GameStore's static fields, or the reflection call fails.
            ReflectionHelpers.setStaticField(GameStore.class, cache, null);
        }
        RewardManager.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardManager.setActivity(activity);
        // Group a is set before loadConfig, so only its withdraw entry is kept, which is why one
        // entry is expected.
        RewardManager.setGroup(0, "a");
        RewardManager.amount = 0;
        RewardManager.loadConfig(CONFIG);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void configTaskStatesAndGroupFallback() {
        // Tasks 1 and 2 start at extra 1 and task 3 at 0. A task with no 404 item reports
        // item404Count -1.
        assertEquals(1, RewardManager.findTask(1).extra);
        assertEquals(1, RewardManager.findTask(2).extra);
        assertEquals(0, RewardManager.findTask(3).extra);
        assertEquals(-1, RewardManager.findTask(4).item404Count);
        assertEquals(1, RewardManager.withdrawConfigs.size());

        // setGroup refilters the loaded lists at once. An unknown group followed by a reload falls
        // back to group a's first amount.
        RewardManager.setGroup(5, "b");
        assertEquals(7, RewardManager.withdrawConfigs.get(0).amount);
        RewardManager.setGroup(5, "unknown");
        RewardManager.loadConfig(CONFIG);
        assertEquals(100000000, RewardManager.getFirstWithdrawAmount());
    }

    @Test
    public void rewardsFollowTheBalanceRange() {
        // A balance of 0 falls in the 0 to 1000 band, so a full reward lies in [300,600). A
        // partial reward is that divided by divisor 3, giving [100,200).
        for (int i = 0; i < 50; i++) {
            long full = RewardManager.randomReward(true);
            assertTrue(full >= 300 && full < 600);
            long part = RewardManager.randomReward(false);
            assertTrue(part >= 100 && part < 200);
        }
        assertEquals(3, RewardManager.getCurrentMultiplier());
        assertEquals("0.0000", RewardManager.formatCurrentAmount());
        // At 5000 the open-ended band applies: rewards fall in [10,20), the multiplier is 2 and
        // there are two decimal places.
        RewardManager.amount = 5000;
        long reward = RewardManager.randomReward(true);
        assertTrue(reward >= 10 && reward < 20);
        assertEquals(2, RewardManager.getCurrentMultiplier());
        assertEquals(2, RewardManager.getDecimalPlaces(RewardManager.amount));
        // Amounts are in units of 100000000, so 123456789 shows as 1.23 with two digits and 1 with
        // none.
        assertEquals("1.23", RewardManager.formatAmountWithDigits(123456789, 2));
        assertEquals("1", RewardManager.formatAmountWithDigits(123456789, 0));
        assertEquals("1.23", RewardManager.formatAmount(123456789));

        // After the cache is cleared, the free-reward income is half the ad income under integer
        // division.
        RewardManager.clearIncomeCache();
        long ad = RewardManager.getIncomeJson().optLong("ad_amount");
        assertEquals(ad / 2, RewardManager.getIncomeJson().optLong("fr_amount"));
    }

    @Test
    public void claimsSignInAndTasksKeepTheDay() throws Exception {
        // Claiming task 1 moves extra from 1 to 2 and posts one gain event listing both items. A
        // second claim posts nothing.
        RewardManager.claimTask(1);
        assertEquals(2, RewardManager.findTask(1).extra);
        EventResult gained = events.get(events.size() - 1);
        assertEquals(EventCodes.GameEvent.EVENT_GAIN_ITEMS, gained.eventId);
        assertEquals(2, gained.data.getJSONArray("items").length());
        RewardManager.claimTask(1);
        assertEquals(1, events.size());
        // The claimed state survives a reload of the config.
        RewardManager.loadConfig(CONFIG);
        assertEquals(2, RewardManager.findTask(1).extra);

        // Task 3 needs two advances: after one its extra stays 0, and after two it is 1 with
        // progress 2.
        RewardManager.advanceTask(3);
        assertEquals(0, RewardManager.findTask(3).extra);
        RewardManager.advanceTask(3);
        assertEquals(1, RewardManager.findTask(3).extra);
        assertEquals(2, RewardManager.findTask(3).progress);

        // A second sign-in on the same day is ignored, leaving the total at 1.
        RewardManager.signToday();
        RewardManager.signToday();
        assertEquals(1, RewardManager.signTotal);
        assertTrue(RewardManager.isTodaySigned());

        // A new day: yesterday's values read as absent, and a full 7-day cycle starts again.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        // Writes yesterday's date into kTodayData by hand and drops the cached prefs and today
        // data so that init rereads them. With the total at 7 the cycle is full and resets to 0,
        // and task 1 returns to extra 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("GameSharedPreferences", 0).edit()
                .putString("kTodayData", "{\"k_today\":\"" + yesterday + "\",\"kTodaySigned\":1,\"kTodayLoginRw\":1}").commit();
        ReflectionHelpers.setStaticField(GameStore.class, "todayData", null);
        ReflectionHelpers.setStaticField(GameStore.class, "prefs", null);
        GameStore.putNormalValue(activity, "kSignTotal", 7);
        RewardManager.init(RuntimeEnvironment.getApplication());
        RewardManager.loadConfig(CONFIG);
        assertFalse(RewardManager.isTodaySigned());
        assertEquals(0, RewardManager.signTotal);
        assertEquals(1, RewardManager.findTask(1).extra);
    }

    @Test
    public void unlocksAndWatchedEpisodesPersist() {
        long id = 5000000099L;
        // A new drama starts with 7 unlocked episodes.
        RewardManager.DramaUnlock drama = RewardManager.getOrCreateDramaUnlock(id);
        assertEquals(7, drama.unlockedIndexes.size());
        RewardManager.ticketCount = 0;
        // Unlocking needs both a ticket and a still-locked index, so having no tickets or choosing
        // the already unlocked index 3 fails.
        assertFalse(RewardManager.unlockDrama(drama, 8));
        RewardManager.ticketCount = 1;
        assertFalse(RewardManager.unlockDrama(drama, 3));
        assertTrue(RewardManager.unlockDrama(drama, 8));
        int watched = RewardManager.getCompletedCount();
        // Completing the same episode twice counts once.
        RewardManager.completeDramaReward(id, 8);
        RewardManager.completeDramaReward(id, 8);
        assertEquals(watched + 1, RewardManager.getCompletedCount());

        // A fresh init restores the unlocks and the completed count from storage.
        RewardManager.init(RuntimeEnvironment.getApplication());
        assertTrue(RewardManager.isEpisodeUnlocked(id, 8));
        assertFalse(RewardManager.isEpisodeUnlocked(id, 9));
        assertEquals(watched + 1, RewardManager.getCompletedCount());
    }

    @Test
    public void balancesFromTheGameAndTheFreeRewardCap() throws Exception {
        // The balance may arrive as a string and tickets as a number. Each change posts its own
        // event, amount first.
        RewardManager.onBalanceChanged("404", "12345");
        RewardManager.onBalanceChanged("402", 4);
        assertEquals(12345, RewardManager.amount);
        assertEquals(4, RewardManager.ticketCount);
        assertEquals(EventCodes.GameEvent.EVENT_ADD_AMOUNT, events.get(0).eventId);
        assertEquals(EventCodes.GameEvent.EVENT_ADD_QUAN, events.get(1).eventId);

        // After a reset, 0 is refused and 8 is taken. A further 1 is then refused, leaving the
        // count at 8.
        RewardManager.resetFreeRewardCount();
        assertFalse(RewardManager.tryAddFreeReward(0));
        assertTrue(RewardManager.tryAddFreeReward(8));
        assertFalse(RewardManager.tryAddFreeReward(1));
        assertEquals(8, RewardManager.freeRewardCount);
    }
}
