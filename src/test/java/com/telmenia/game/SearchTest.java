/*
 * Runs the search screen through its cases on one Phone. An empty query shows a toast, and a
 * padded query still finds its title. A second title shows its finished episode count, an unknown
 * title shows the empty icon, and a result opens the player; two backs then return to the game
 * home. The first query goes through Phone.type, which appends to the field, while later queries
 * replace the field's text with setText.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.qianshao.sfxk.R;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: search by title, the empty query, no result, opening a result and going back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchOpenAndReturn() {
        Phone phone = Launch.gameHome();
        phone.tap("搜索短剧");
        EditText query = phone.top().findViewById(R.id.search_txt_query);

        phone.tap("搜索");
        assertTrue(ShadowToast.showedToast("请输入搜索的内容"));

        // The surrounding spaces must not stop the match: the padded query still has to list the
        // title.
        phone.type("  长安 ");
        phone.tap("搜索");
        // Each 0.3 s wait gives the result list time to fill before it is read.
        phone.waitFor(0.3);
        assertNotNull(phone.find("长安风云"));
        assertNotNull(phone.find("已更新至80集"));
        assertEquals(View.GONE, phone.top().findViewById(R.id.search_icon_empty).getVisibility());

        query.setText("凤临");
        phone.tap("搜索");
        phone.waitFor(0.3);
        assertNotNull(phone.find("已完结共24集"));

        query.setText("没有这部剧");
        phone.tap("搜索");
        phone.waitFor(0.3);
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.search_icon_empty).getVisibility());

        query.setText("凤临");
        phone.tap("搜索");
        phone.waitFor(0.3);
        phone.tap("凤临天下");
        assertTrue(phone.top() instanceof ActivityPlay);
        assertNotNull(phone.find("凤临天下 第1集 播放中"));
        // One back leaves the player; the search screen's own back label then leaves search.
        phone.back();
        phone.tap("返回");
        assertTrue(phone.top() instanceof ActivityHome);
    }
}
