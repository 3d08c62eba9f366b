/*
 * Drives the drama tab on the launched game home through the Phone helper. It checks the category
 * labels and highlight, grid paging, the watch-history strip and navigation to the play and search
 * screens.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qianshao.sfxk.R;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: categories, the paged grid, the watch history strip, the balance and the way to search. */
@RunWith(RobolectricTestRunner.class)
public class DramaTabTest {
    @Test
    public void categoriesPagesHistoryAndSearch() {
        Phone phone = Launch.gameHome();
        LinearLayout categories = phone.top().findViewById(R.id.main_linearyout_category);
        String[] names = {"热门短剧", "都市", "甜宠", "古装", "悬疑"};
        assertEquals(names.length, categories.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) categories.getChildAt(i)).getText());
        }
        // The selected category is red and the others are black.
        assertEquals(Color.RED, ((TextView) categories.getChildAt(0)).getCurrentTextColor());
        assertNotNull(phone.find("0.1200元"));

        // Pages hold maxFreeRewardCount (10) dramas; reaching the end loads the next page.
        GridView grid = phone.top().findViewById(R.id.dpgrid_list_view);
        assertEquals(10, grid.getAdapter().getCount());
        // Selecting the last of the first 10 items loads the next page, bringing the total to 14.
        grid.setSelection(9);
        phone.waitFor(0.5);
        assertEquals(14, grid.getAdapter().getCount());

        // Two quick clicks leave only the later category selected and its 3 dramas listed.
        categories.getChildAt(1).performClick();
        categories.getChildAt(2).performClick();
        phone.waitFor(0.5);
        assertEquals(Color.RED, ((TextView) categories.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) categories.getChildAt(0)).getCurrentTextColor());
        assertEquals(3, grid.getAdapter().getCount());

        phone.tap("偏偏宠爱");
        assertTrue(phone.top() instanceof ActivityPlay);
        // After about 10 seconds of playback and a back press, the history strip shows the episode
        // reached and the episode total. Tapping it reopens the player.
        phone.waitFor(10.5);
        phone.back();
        assertTrue(phone.top() instanceof ActivityHome);
        assertNotNull(phone.find("看到第2集"));
        assertNotNull(phone.find("共40集"));
        assertTrue(phone.tap("看到第2集"));
        assertTrue(phone.top() instanceof ActivityPlay);
        phone.back();

        // The search entry opens the search screen.
        phone.tap("搜索短剧");
        assertTrue(phone.top() instanceof ActivitySearch);
    }
}
