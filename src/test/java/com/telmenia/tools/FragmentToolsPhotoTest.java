/*
 * Hosts FragmentToolsPhoto in a plain FragmentActivity, showing it works outside ActivityTools. It
 * checks that its pager has six pages and that the last page gets a picture. Native graphics mode
 * gives the pages real images to draw.
 */
package com.telmenia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.qianshao.sfxk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J15: the photo pager opens in any FragmentActivity with its six pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentToolsPhotoTest {
    @Test
    public void sixPages() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentToolsPhoto()).commitNow();
        ViewPager pager = host.findViewById(R.id.vp_main_viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        // Jumps to page index 5, the sixth, without smooth scrolling; idling the looper then lets
        // the pager create that page. The pager's last child is taken as the page for it.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable());
    }
}
