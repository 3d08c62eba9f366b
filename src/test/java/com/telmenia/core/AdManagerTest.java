/*
 * Exercises AdManager and AdReporter with an EventBus subscriber that sorts ad-finish and
 * item-gain events into their own lists. Codes and positions are then read from those lists by
 * order of arrival. Debug mode is turned off first so the real reward path runs.
 */
package com.telmenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ads.PangleAdManager;
import app.analytics.AdReporter;
import app.analytics.EventCodes;

import com.telmenia.start.Launch;
import com.telmenia.start.Phone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J11: rewarded ads pay on close, 301 without a reward, 501 on an error, one request at a time. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final List<EventResult> finished = new ArrayList<>();
    private final List<EventResult> gained = new ArrayList<>();

    @Subscribe
    public void onEvent(EventResult event) {
        if (event.eventId == EventCodes.GameEvent.EVENT_AD_FINISH) finished.add(event);
        if (event.eventId == EventCodes.GameEvent.EVENT_GAIN_ITEMS) gained.add(event);
    }

    @Test
    public void payOnCloseLimitsAndFailures() throws Exception {
        Phone phone = Launch.gameHome();
        EventBus.getDefault().register(this);
        RewardManager.debugMode = false;

        // Position 1005 allows one ad a day, then 30 minutes of cool-down.
        assertTrue(AdManager.canShowAd(1005));
        // The second request arrives while the first is pending, so it is refused at once with a
        // toast and a 501 finish.
        AdManager.showAd(1005);
        AdManager.showAd(1002);
        assertTrue(ShadowToast.showedToast("广告请求中，请稍后再点击"));
        assertEquals(501, finished.get(0).code);
        phone.waitFor(1.5);
        assertFalse(ShadowToast.showedToast("调试广告，1秒后发放奖励"));
        // After the ad plays, the first request finishes with 200 and a gain event for the same
        // position, and its daily limit is then used up.
        assertEquals(200, finished.get(1).code);
        assertEquals(1005, finished.get(1).data.getInt("positionId"));
        assertEquals(1005, gained.get(0).data.getInt("positionId"));
        assertFalse(AdManager.canShowAd(1005));

        // A close with no reward gives 301.
        AdReporter.adClosed(1003, 1);
        phone.waitFor(0.3);
        assertEquals(301, finished.get(2).code);

        AdReporter.adError(1004, 1, 500, "video play error", true);
        phone.waitFor(0.3);
        assertEquals(501, finished.get(3).code);
        assertTrue(ShadowToast.showedToast("广告播放异常，请稍后再试"));

        // An unknown position shows a config error toast, and canShowAd reports false for it.
        AdManager.requestAd(4242, 0);
        assertTrue(ShadowToast.showedToast("广告配置错误4242"));
        assertFalse(AdManager.canShowAd(4242));

        // A request right after a close, while the next ad is still loading, shows one ad, not two.
        final int[] shown = {0};
        // Counts shows and, on the first close, asks for position 1002 again while its next ad
        // loads. Exactly two shows must result.
        AdReporter.setListener((name, code, positionId, type, platform, info) -> {
            if (name.equals("ad_showed")) shown[0]++;
            if (name.equals("ad_closed") && shown[0] == 1) PangleAdManager.loadAndShowVideo(1002);
        });
        PangleAdManager.loadAndShowVideo(1002);
        phone.waitFor(3);
        assertEquals(2, shown[0]);
        EventBus.getDefault().unregister(this);
    }
}
