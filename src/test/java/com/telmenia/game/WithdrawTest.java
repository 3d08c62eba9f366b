/*
 * Checks the withdraw page on the game home: its six amounts and which one is highlighted, the
 * too-little and success answers, the empty history popup, and the ad buttons' limits. The balance
 * lives in RewardManager. addAmountItem grants an amount, and after settle the page shows the new
 * total, so the success toast follows only that grant.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.qianshao.sfxk.R;
import com.telmenia.core.RewardManager;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J9: withdraw amounts and selection, both answers, history, the four ad buttons' limits. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    @Test
    public void amountsSelectionAnswersHistoryAndAdButtons() {
        Phone phone = Launch.gameHome();
        phone.tap("提现");
        phone.waitFor(0.5);
        // Amounts are found by exact text, so each must be shown as its own label.
        for (String yuan : new String[] {"1", "5", "10", "30", "50", "100"}) assertNotNull(phone.find(yuan));
        // The first amount starts with the highlight color. Tapping 5 moves that color to it and
        // gives 1 the other color.
        assertEquals(0xFFE17821, ((TextView) phone.find("1")).getCurrentTextColor());

        phone.tap("5");
        assertEquals(0xFFE17821, ((TextView) phone.find("5")).getCurrentTextColor());
        assertEquals(0xFF171719, ((TextView) phone.find("1")).getCurrentTextColor());
        phone.tap("立即提现");
        assertTrue(ShadowToast.showedToast("金额不足"));

        // Balances belong to the game: a grant goes to it, and it answers with the new total.
        RewardManager.addAmountItem(600000000);
        // settle lets the grant's reply reach the page before the total is read.
        phone.settle();
        assertNotNull(phone.find("6.1200元"));
        phone.tap("立即提现");
        assertTrue(ShadowToast.showedToast("恭喜您，请联系客服提现"));

        phone.tap("提现记录");
        assertNotNull(phone.find("暂无提现记录"));
        phone.tap("关闭");
        assertNull(phone.find("暂无提现记录"));

        // Button 2 (ad 1003) cools down for 5 minutes after an ad; button 4 (1005) allows one a day.
        View second = phone.top().findViewById(R.id.cwd_btn_video2);
        long amount = RewardManager.amount;
        phone.tap("领红包2");
        phone.waitFor(1.5);
        assertTrue(RewardManager.amount > amount);
        phone.tap("继续赚钱");
        phone.waitFor(1.5);
        // Button 2 is hidden straight after its ad, and button 4 after its one ad of the day,
        // while button 1 stays visible.
        assertEquals(View.INVISIBLE, second.getVisibility());
        phone.tap("领红包4");
        phone.waitFor(1.5);
        phone.tap("继续赚钱");
        phone.waitFor(1.5);
        assertEquals(View.INVISIBLE, phone.top().findViewById(R.id.cwd_btn_video4).getVisibility());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.cwd_btn_video1).getVisibility());
    }
}
