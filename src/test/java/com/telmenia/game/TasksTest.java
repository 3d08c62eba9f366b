/*
 * Walks the task tab of the game home in one session: video sign-in, the daily login reward, the
 * video red-packet task, and the link to the drama tab. A second launch then checks that the same
 * day's state is shown again from storage. Balances are read from RewardManager's static fields.
 * The second Phone sees whatever the first one stored, so the final assertions depend on every
 * claim made before them.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.qianshao.sfxk.R;
import com.telmenia.core.RewardManager;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8: sign-in through ad 1006, task claims, task 2 through ad 1007, and the day's state kept. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private Phone phone;

    /**
     * The title's third ancestor is taken as the task row, so the claim button found inside it
     * belongs to that task. Changing the row layout's nesting changes which view this returns.
     */
    private View row(String title) {
        return (View) phone.find(title).getParent().getParent().getParent();
    }

    @Test
    public void signInClaimAndKeepTheDay() {
        phone = Launch.gameHome();
        phone.tap("任务");
        phone.waitFor(0.5);

        assertTrue(phone.tap("看视频签到"));
        phone.waitFor(1.5);
        assertNotNull(phone.find("已累计签到：1天"));
        assertNotNull(phone.find("✓"));
        assertNotNull(phone.find("x1"));
        // The gained-item view is fetched while its popup shows. A negative translationY after
        // continuing shows it moved upward.
        View added = phone.top().findViewById(R.id.items_add_quan);
        phone.tap("继续赚钱");
        assertTrue(added.getTranslationY() < 0);
        phone.waitFor(1.5);
        // A second sign-in tap only answers with a toast.
        assertTrue(phone.tap("今日已签到"));
        assertTrue(ShadowToast.showedToast("今日已签到，请明天再来"));

        // Task 1: a direct claim, once a day; the balance on the drama tab goes up.
        long amount = RewardManager.amount;
        phone.tap(row("每日登录奖励").findViewById(R.id.item_task_btn_receive));
        phone.waitFor(0.5);
        assertTrue(RewardManager.amount > amount);
        added = phone.top().findViewById(R.id.items_add_amount);
        phone.tap("继续赚钱");
        assertTrue(added.getTranslationY() < 0);
        phone.waitFor(1.5);
        phone.tap(row("每日登录奖励").findViewById(R.id.item_task_btn_receive));
        assertTrue(ShadowToast.showedToast("该奖励已经领取"));

        // Task 2 is claimed through ad 1007; both ads count for the ad-watch task 3.
        phone.tap(row("看视频领红包").findViewById(R.id.item_task_btn_receive));
        phone.waitFor(1.5);
        // After one ad for the sign-in and one for task 2, the row reads 4 claims left today and
        // the ad-watch task reads 2 of 3.
        assertNotNull(phone.find("今日还能领取4次"));
        assertNotNull(phone.find("(2/3)"));
        phone.tap("继续赚钱");
        phone.waitFor(1.5);

        // Task 4's 去完成 leads to the drama tab.
        phone.tap("去完成");
        phone.waitFor(0.5);
        // Tab position 0 is the drama tab that task 4's button switches to.
        assertEquals(0, ((TabLayout) phone.top().findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // A new Phone is a new launch, so only what was stored can produce these labels.
        Phone again = Launch.gameHome();
        again.tap("任务");
        again.waitFor(0.5);
        assertNotNull(again.find("已累计签到：1天"));
        assertNotNull(again.find("今日已签到"));
        assertNotNull(again.find("已领取"));
        assertNotNull(again.find("今日还能领取4次"));
        assertNotNull(again.find("(2/3)"));
    }
}
