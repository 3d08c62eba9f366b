/*
 * Walks the tools mode from launch. It checks the two tabs' starting icons, goes down from the
 * recipe grid to a cuisine's list and a dish's picture, and backs out again to the exit toast. It
 * then switches to settings, where it opens both links, toggles personal recommendations and opens
 * feedback. resource compares views by the drawable resource they were created from. The settings
 * checks rely on the decor view captured before the tab switch still being the front window.
 */
package com.telmenia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.analytics.GameStore;

import com.bytedance.sdk.dp.DPUpdate;
import com.qianshao.sfxk.R;
import com.telmenia.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J13: the tools mode's two tabs, recipes down to a dish's picture, back order and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * Returns the resource id a view's image came from: the drawable of an ImageView, else the
     * background of any other view.
     */
    private static int resource(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void recipesAndSettings() {
        GameStore.putNormalValue(RuntimeEnvironment.getApplication(), "userAgreementResult", true);
        Phone phone = Phone.launch();
        assertTrue(phone.waitForActivity(ActivityTools.class, 15));
        phone.waitFor(0.5);
        View top = phone.top().getWindow().getDecorView();
        assertEquals(R.drawable.sfc_icon_01a, resource(top.findViewById(R.id.tools_tab_1)));
        assertEquals(R.drawable.sfc_icon_02b, resource(top.findViewById(R.id.tools_tab_2)));
        assertEquals(R.drawable.sfc_icon_btn1, resource(top.findViewById(R.id.tools_tab_bg1)));

        // tapItem counts from 1 and only picks lists whose items carry no text, so this is the
        // fifth item of the first such list.
        assertTrue(phone.tapItem(5));
        assertNotNull(phone.find("八大菜系"));
        assertTrue(phone.tapItem(2));
        assertNotNull(phone.find("川菜"));
        // The cuisine's list holds 10 dishes.
        assertEquals(10, ((ListView) top.findViewById(R.id.tools_list_view)).getAdapter().getCount());
        assertTrue(phone.tapItem(3));
        assertTrue(phone.top() instanceof ActivityScience);
        // The dish picture is passed as an asset path in the imgName extra. The bitmap decoded
        // from it is 720 wide.
        assertEquals("foods/sfc_detail_2_3.jpg", phone.top().getIntent().getStringExtra("imgName"));
        ImageView picture = phone.top().findViewById(R.id.science_img);
        assertEquals(720, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        phone.tap("返回");
        assertTrue(phone.top() instanceof ActivityTools);
        // Back returns first to the cuisine list and then to the top, where the back press only
        // shows the press-again toast.
        phone.back();
        assertNotNull(phone.find("八大菜系"));
        phone.back();
        assertTrue(ShadowToast.showedToast("再按一次退出应用"));

        phone.waitFor(1.6);
        phone.tap("设置");
        // After the switch the second tab and the tab background show their selected icons.
        assertEquals(R.drawable.sfc_icon_02a, resource(top.findViewById(R.id.tools_tab_2)));
        assertEquals(R.drawable.sfc_icon_btn2, resource(top.findViewById(R.id.tools_tab_bg1)));
        assertNotNull(phone.find("用户ID:102938"));
        assertNotNull(phone.find("1.0.1(1.0.0.1)"));
        phone.tap("用户协议");
        phone.tap("隐私政策");
        assertEquals(2, phone.opened().size());
        // The tap flips DPUpdate's flag. The icon then shows app_set_06 when the flag was on
        // before the tap and app_set_05 when it was off.
        boolean recommended = DPUpdate.getPersonRec();
        phone.tap("个性化推荐");
        assertEquals(!recommended, DPUpdate.getPersonRec());
        assertEquals(recommended ? R.drawable.app_set_06 : R.drawable.app_set_05, resource(top.findViewById(R.id.tools_setting_item4)));
        // Toggling the setting must leave the activity running.
        assertFalse(phone.top().isFinishing());
        phone.tap("意见反馈");
        assertTrue(phone.top() instanceof ActivityFeedback);
    }
}
