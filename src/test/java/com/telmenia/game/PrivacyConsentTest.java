/*
 * Checks the first-launch consent dialog across three launches that share one stored answer. The
 * dialog's two clickable links open the configured service and privacy URLs in that order.
 * Refusing kills the process and stores false, and agreeing stores true and lets startup reach the
 * tools screen. A third launch then shows no dialog. ShadowProcess.reset clears the killed flag
 * between launches, so the second Phone does not report the first one's kill.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.analytics.GameStore;

import com.telmenia.start.Phone;
import com.telmenia.tools.ActivityTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** J1: the consent dialog on first launch, its two links, agree and disagree. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    @Test
    public void disagreeEndsTheProcessAndAgreeIsRememberedForTheNextLaunch() {
        Phone phone = Phone.launch();
        // The content view is reached through the root of the refuse button, since it is looked up
        // by id rather than by text.
        TextView content = (TextView) phone.find("不同意").getRootView().findViewById(com.qianshao.sfxk.R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Spans come back in text order, so the first is the agreement link, matching opened()
        // index 0 below.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        // settle hands each started URL intent to Phone.opened before the next link is clicked,
        // keeping the two URLs in click order.
        phone.settle();
        links[1].onClick(content);
        phone.settle();
        // The key under which the answer is stored. It is read with a false default, so a missing
        // value counts as not agreed.
        String app = "userAgreementResult";
        assertEquals(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "serviceUrl"), phone.opened().get(0));
        assertEquals(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "privacyUrl"), phone.opened().get(1));

        phone.tap("不同意");
        assertTrue(phone.processKilled());
        assertFalse((Boolean) GameStore.getNormalValue(RuntimeEnvironment.getApplication(), app, false));
        ShadowProcess.reset();

        Phone second = Phone.launch();
        assertNotNull(second.find("同意"));
        second.tap("同意");
        assertTrue((Boolean) GameStore.getNormalValue(RuntimeEnvironment.getApplication(), app, false));
        // Agreeing lets startup go on; with no backend running it ends on the tools screen within
        // 15 s.
        assertTrue(second.waitForActivity(ActivityTools.class, 15));

        Phone third = Phone.launch();
        assertNull(third.find("同意"));
    }
}
