/*
 * Walks the my page after a short visit to a drama, checking the user id, balance, ticket and
 * episode counts and the version line. It then covers the two agreement links, feedback and
 * clearing cached data.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.analytics.GameStore;
import app.analytics.SystemUtils;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.telmenia.start.Launch;
import com.telmenia.start.Phone;
import com.telmenia.tools.ActivityFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J10: the my page's labels and version line, its links, feedback and clearing data. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    @Test
    public void labelsLinksFeedbackAndClearing() {
        Phone phone = Launch.gameHome();
        // Opening a drama and backing out at once leaves the watched count at 0.
        phone.tap("逆袭人生");
        phone.back();
        phone.tap("我的");
        phone.waitFor(0.5);
        assertNotNull(phone.find("102938"));
        assertNotNull(phone.find("0.1200元"));
        assertNotNull(phone.find("2张"));
        assertNotNull(phone.find("0集"));
        assertNotNull(phone.find("1.0.1a(1.0.0.1)"));

        phone.tap("用户协议");
        phone.tap("隐私政策");
        // phone.opened() lists URLs in tap order, so the service link comes first and the privacy
        // link second.
        assertEquals(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "serviceUrl"), phone.opened().get(0));
        assertEquals(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "privacyUrl"), phone.opened().get(1));
        phone.tap("意见反馈");
        // Feedback opens its own activity, and back returns to the page.
        assertTrue(phone.top() instanceof ActivityFeedback);
        phone.back();

        // The Images folder under the save path exists before clearing and is gone afterwards.
        File images = new File(SystemUtils.getSavePath(RuntimeEnvironment.getApplication()) + "/Images");
        assertTrue(images.exists());
        phone.tap("清除数据");
        assertTrue(ShadowToast.showedToast("缓存数据已经清除"));
        assertFalse(images.exists());
        List<Object> history = new ArrayList<>();
        // Clearing also empties the drama history, and the callback's result is read after settle.
        DPSdk.factory().getDramaHistory(0, 0, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends com.bytedance.sdk.dp.DPDrama> list, Map<String, Object> extra) {
                history.addAll(list);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        phone.settle();
        assertTrue(history.isEmpty());
    }
}
