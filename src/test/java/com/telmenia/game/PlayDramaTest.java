/*
 * Drives one long journey through the game's player on a single Phone. It opens a drama from the
 * fourth category and checks the episode grid. It then spends the two tickets the game grants and
 * unlocks further episodes through the ad popup. After that it lets the free-reward timer fill and
 * be claimed, plays the last episode to its end, and follows the more-tickets link into the task
 * screen. Every step reads and changes RewardManager's static counters, so the steps must keep
 * their order: later assertions depend on the tickets, unlocks and counts left by earlier ones.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.EventCodes;

import com.qianshao.sfxk.R;
import com.telmenia.core.RewardManager;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7: episode ranges and grid, ticket and ad unlocks, the free-reward timer, the end of a drama. */
@RunWith(RobolectricTestRunner.class)
public class PlayDramaTest {
    /**
     * Shared with pick, so the helper taps on the same screen the test body built up.
     */
    private Phone phone;

    /**
     * Opens the episode picker and taps one episode. The assertion fails the test at once when the
     * label is not shown, instead of letting later checks run on the wrong screen.
     */
    private void pick(String episode) {
        phone.tap("选集");
        assertTrue(phone.tap(episode));
    }

    @Test
    public void unlockWatchEarnFinishAndGetMoreTickets() {
        phone = Launch.gameHome();
        LinearLayout categories = phone.top().findViewById(R.id.main_linearyout_category);
        // The category is chosen by position, index 3 being the fourth child. Adding or reordering
        // categories changes which list the title is looked up in.
        phone.tap(categories.getChildAt(3));
        // Gives the category's list time to fill before its title is searched for.
        phone.waitFor(0.5);
        phone.tap("凤临天下");
        assertTrue(phone.top() instanceof ActivityPlay);
        assertNotNull(phone.find("凤临天下 第1集 播放中"));

        phone.tap("选集");
        assertNotNull(phone.find("1-21"));
        assertNotNull(phone.find("22-24"));
        // Episodes 7 and 8 are told apart here only by text color; the unlock taps below start at
        // episode 8.
        assertEquals(0xFF303030, ((TextView) phone.find("第7集")).getCurrentTextColor());
        assertEquals(0xFF848484, ((TextView) phone.find("第8集")).getCurrentTextColor());
        // A label's parent is its grid item, so the image looked up inside it belongs to episode
        // 1.
        View firstItem = (View) phone.find("第1集").getParent();
        assertEquals(View.VISIBLE, firstItem.findViewById(R.id.item_dpidx_img).getVisibility());

        // Two tickets from the game: two episodes unlock with them.
        assertTrue(phone.tap("第8集"));
        assertTrue(ShadowToast.showedToast("解锁短剧成功，消耗一张观影券"));
        assertNotNull(phone.find("凤临天下 第8集 播放中"));
        pick("第9集");
        // Episodes 8 and 9 used the two tickets, leaving 0, which is why episode 10 needs the ad
        // popup.
        assertEquals(0, RewardManager.ticketCount);
        // After two episode switches the player still holds one fragment.
        assertEquals(1, ((ActivityPlay) phone.top()).getSupportFragmentManager().getFragments().size());

        // No ticket left: the unlock popup, ad 1008, gained items, then the episode plays.
        pick("第10集");
        assertTrue(phone.tap("看视频解锁"));
        // These waits pass real time as well as app time, because Phone.waitFor runs both clocks.
        // The ad and the gained-items popup need both before the next tap finds its button.
        phone.waitFor(1.5);
        assertTrue(phone.tap("继续观剧"));
        phone.waitFor(1.5);
        assertNotNull(phone.find("凤临天下 第10集 播放中"));
        // The unlock must be recorded in RewardManager for episode 10, not only shown on screen.
        assertTrue(RewardManager.getOrCreateDramaUnlock(1005).unlockedIndexes.contains(10));

        // The free-reward timer pays every 30 s up to 8, then waits for the income popup.
        long before = RewardManager.amount;
        // 31 s is just past the first 30 s period, so the count is 1. Another 7 * 30 + 5 = 215 s
        // brings the total to 246 s, enough for the other seven payouts, and the count then holds
        // at 8.
        Launch.run(phone, 31);
        assertEquals(1, RewardManager.freeRewardCount);
        assertTrue(RewardManager.amount > before);
        Launch.run(phone, 7 * 30 + 5);
        assertEquals(8, RewardManager.freeRewardCount);
        assertNotNull(phone.find("已满"));
        // Episode 11 is locked: its popup is over the player until closed.
        assertTrue(phone.tap("关闭"));
        // With the popup closed, tapping the timer opens its claim view. The direct claim there
        // resets the count to 0, and the label reads 0/8.
        phone.tap(phone.top().findViewById(R.id.play_rd_timer));
        View direct = phone.top().findViewById(R.id.freerd_btn_receipt);
        assertTrue(((TextView) direct).getText().toString().startsWith("直接领取"));
        phone.tap(direct);
        assertEquals(0, RewardManager.freeRewardCount);
        assertNotNull(phone.find("0/8"));

        // The last episode ends in the completed popup; a replay counts the episode once.
        phone.tap("选集");
        // Episode 24 lies in the 22-24 range, so that range tab is picked before the episode.
        phone.tap("22-24");
        phone.tap("第24集");
        phone.tap("看视频解锁");
        phone.waitFor(1.5);
        phone.tap("继续观剧");
        phone.waitFor(1.5);
        assertNotNull(phone.find("凤临天下 第24集 播放中"));
        int watched = RewardManager.getCompletedCount();
        // Launch.run moves only the app clock; 10.5 s of it takes this episode to its end and
        // brings up the completed popup.
        Launch.run(phone, 10.5);
        assertNotNull(phone.find("本剧已全部看完"));
        assertEquals(watched + 1, RewardManager.getCompletedCount());
        phone.tap("重新观看");
        assertNull(phone.find("本剧已全部看完"));
        // The replay reaches the end a second time, yet the completed count stays at watched + 1:
        // one episode is counted once.
        Launch.run(phone, 10.5);
        assertEquals(watched + 1, RewardManager.getCompletedCount());
        phone.tap("退出播放");
        assertTrue(phone.top() instanceof ActivityHome);

        assertTrue(phone.tap("长安风云"));
        phone.tap("选集");
        phone.tap("更多观影券");
        assertTrue(phone.top() instanceof ActivityTask);
        assertNotNull(phone.find("每日登录奖励"));
        // Both events are posted straight to RewardManager with code 200. The first opens the
        // withdraw-history screen and the second a gained-items reply with an empty object. The
        // history then shows its empty state and no continue button.
        RewardManager.postEvent(EventCodes.GameEvent.EVENT_SHOW_CWD_HIS, 200, null);
        RewardManager.postEvent(EventCodes.GameEvent.EVENT_GAIN_ITEMS, 200, new JSONObject());
        phone.back();
        assertNotNull(phone.find("暂无提现记录"));
        assertNull(phone.find("继续赚钱"));
        // Two more back presses leave the history and task screens, returning to the player opened
        // for the second drama.
        phone.back();
        phone.back();
        assertTrue(phone.top() instanceof ActivityPlay);
    }
}
