/*
 * Checks the game home activity: its four labelled tabs, the balance shortcut to the withdraw tab
 * and the withdraw history popup. It also covers game alerts hiding the native views and the
 * double back press to exit.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;

import app.analytics.EventCodes;

import com.qianshao.sfxk.R;
import com.telmenia.bridge.GameToJava;
import com.telmenia.core.RewardManager;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J3: the game home's tabs, popups over the game view, alert events and the back key. */
@RunWith(RobolectricTestRunner.class)
public class GameHomeTest {
    @Test
    public void tabsPopupsAlertsAndBack() {
        Phone phone = Launch.gameHome();
        ActivityHome home = (ActivityHome) phone.top();
        // Each tab must carry an icon as well as its title.
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"短剧", "任务", "提现", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        // Tapping the balance jumps to tab index 2.
        assertTrue(phone.tap("0.1200元"));
        phone.waitFor(0.5);
        assertEquals(2, tabs.getSelectedTabPosition());
        phone.tap("提现记录");
        assertNotNull(phone.find("暂无提现记录"));
        // Posting the history event and then pressing back closes the empty withdraw history
        // popup.
        RewardManager.postEvent(EventCodes.GameEvent.EVENT_SHOW_CWD_HIS, 200, null);
        phone.back();
        assertNull(phone.find("暂无提现记录"));

        View homeViews = home.findViewById(R.id.main_parent);
        // showAlert hides the home views with INVISIBLE and closeAlert makes them visible again,
        // each checked after settle.
        GameToJava.doCommand("{\"module\":\"device\",\"cmd\":\"showAlert\",\"args\":{\"alertId\":\"shop\"}}");
        phone.settle();
        assertEquals(View.INVISIBLE, homeViews.getVisibility());
        GameToJava.doCommand("{\"module\":\"device\",\"cmd\":\"closeAlert\",\"args\":{\"alertId\":\"shop\"}}");
        phone.settle();
        assertEquals(View.VISIBLE, homeViews.getVisibility());

        // The first back only shows a toast and keeps the activity. A second back destroys it.
        phone.back();
        assertTrue(ShadowToast.showedToast("再按一次退出应用"));
        assertTrue(!home.isFinishing());
        phone.back();
        assertTrue(home.isDestroyed() || phone.top() == null);
    }
}
