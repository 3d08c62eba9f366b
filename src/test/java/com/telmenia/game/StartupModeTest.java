/*
 * Checks how the ad-params reply at startup chooses between tools and game mode. It relaunches
 * four times against a local HTTP server on the port of the configured adParamUrl: no server, a
 * server that lists no ids, a server that lists the configured id, and no server again. Only the
 * known id leads to the game home, storing game under k_app_model. That stored value alone keeps
 * the last launch in game mode. relaunch clears GameStore.gameName each time, so nothing held in
 * memory from the previous launch can decide the mode.
 */
package com.telmenia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.FrameLayout;

import app.analytics.GameStore;
import backend.Backend;

import com.qianshao.sfxk.R;
import com.sun.net.httpserver.HttpServer;
import com.telmenia.start.Phone;
import com.telmenia.tools.ActivityTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

/** J2: SDK start, splash ad and the choice between game and tools by the ad-params reply. */
@RunWith(RobolectricTestRunner.class)
public class StartupModeTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private Phone relaunch() {
        // A new launch is a new process: nothing chosen in memory yet.
        GameStore.gameName = "";
        return Phone.launch();
    }

    @Test
    public void theAdParamsReplyDecidesTheModeAndAGameInstallStaysOne() throws Exception {
        // Consent is stored first so the dialog does not hold up startup.
        GameStore.putNormalValue(app, "userAgreementResult", true);
        int port = Uri.parse(GameStore.getConfigString(app, "adParamUrl")).getPort();

        Phone noBackend = relaunch();
        FrameLayout splash = noBackend.top().findViewById(R.id.framelayout_splash_ad);
        // Polls for up to 50 × 0.1 s = 5 s until the splash ad view is added. The test then
        // expects it gone once the tools screen is reached.
        for (int i = 0; i < 50 && splash.getChildCount() == 0; i++) noBackend.waitFor(0.1);
        assertEquals(1, splash.getChildCount());
        assertTrue(noBackend.waitForActivity(ActivityTools.class, 15));
        assertEquals(0, splash.getChildCount());

        // Empty properties: the server answers, but it does not know the configured id, and
        // startup still goes to tools.
        HttpServer unknownId = Backend.start(port, new Properties());
        assertTrue(relaunch().waitForActivity(ActivityTools.class, 15));
        unknownId.stop(0);

        Properties known = new Properties();
        // Only this entry, keyed by the configured adParamId, separates this launch from the
        // previous one.
        known.setProperty(GameStore.getConfigString(app, "adParamId"), "{\"slot\":\"1\"}");
        HttpServer listed = Backend.start(port, known);
        assertTrue(relaunch().waitForActivity(ActivityHome.class, 15));
        assertEquals("game", GameStore.getNormalValue(app, "k_app_model", ""));
        // Stopped before the last relaunch, so that launch gets no reply at all.
        listed.stop(0);

        // With the backend gone, only the stored choice can lead to the game home.
        assertTrue(relaunch().waitForActivity(ActivityHome.class, 15));
    }
}
