/*
 * Checks the feedback screen reached from the tools settings. The type tabs swap background
 * colors, blank content sends nothing, and a real submit disables the button until a slow reply
 * arrives. A MockWebServer listens on loopback at the port of the configured feedbackUrl, with one
 * response queued whose body comes after one second. The success path ends with both fields
 * emptied, the button enabled again and exactly one toast shown.
 */
package com.telmenia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;

import app.analytics.GameStore;

import com.qianshao.sfxk.R;
import com.telmenia.start.Phone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** J14: feedback type tabs, blank content, and a submit that waits for the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Test
    public void typesBlankAndSubmit() throws Exception {
        GameStore.putNormalValue(RuntimeEnvironment.getApplication(), "userAgreementResult", true);
        Phone phone = Phone.launch();
        assertTrue(phone.waitForActivity(ActivityTools.class, 15));
        MockWebServer backend = new MockWebServer();
        // The server must listen on the very port the app posts to, taken from feedbackUrl.
        backend.start(InetAddress.getLoopbackAddress(),
                Uri.parse(GameStore.getConfigString(RuntimeEnvironment.getApplication(), "feedbackUrl")).getPort());
        phone.waitFor(0.5);
        phone.tap("设置");
        phone.tap("意见反馈");
        // The selected color is read from resources, so the test follows whatever the color
        // resource holds.
        int selected = RuntimeEnvironment.getApplication().getColor(R.color.color_type_selected);
        assertEquals(selected, ((ColorDrawable) phone.find("功能建议").getBackground()).getColor());
        phone.tap("其他");
        assertEquals(selected, ((ColorDrawable) phone.find("其他").getBackground()).getColor());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.color_type_normal),
                ((ColorDrawable) phone.find("功能建议").getBackground()).getColor());

        // Content of only spaces: no request reaches the server, and the button stays enabled.
        phone.type("   ");
        phone.tap("提交");
        assertEquals(0, backend.getRequestCount());
        assertTrue(phone.find("提交").isEnabled());

        EditText content = phone.top().findViewById(R.id.feedback_txt_input);
        EditText mobile = phone.top().findViewById(R.id.feedback_txt_phone);
        content.setText("播放很流畅");
        mobile.setText("13800000000");
        // The 1 s body delay keeps the request open long enough to see the disabled button.
        // waitFor(2) passes real time too, so the reply has arrived by the next checks.
        backend.enqueue(new MockResponse().setBody("ok").setBodyDelay(1, TimeUnit.SECONDS));
        phone.tap("提交");
        assertFalse(phone.find("提交").isEnabled());
        phone.waitFor(2);
        assertEquals(1, backend.getRequestCount());
        assertTrue(ShadowToast.showedToast("提交成功"));
        // Exactly one toast: the blank submit before showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", content.getText().toString());
        assertEquals("", mobile.getText().toString());
        assertTrue(phone.find("提交").isEnabled());
        backend.shutdown();
    }
}
