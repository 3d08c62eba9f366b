/*
 * Helpers shared by the game tests. gameHome stores consent and game mode before launching, so
 * startup skips the dialog and the ad-params choice and lands on ActivityHome. run advances only
 * the main looper's clock.
 */
package com.telmenia.start;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.analytics.GameStore;

import com.telmenia.game.ActivityHome;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helpers: a game install's launch, and the app's own time running without real time. */
public class Launch {
    /** Lets the app's clock run, in display frames; threads other than the main one get no time. */
    public static void run(Phone phone, double seconds) {
        // Steps of 100 ms, each followed by a settle, let timers, animations and started
        // activities catch up as time passes. For 31 s this is 310 steps, since ms runs from 0
        // while below 31000.
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            phone.settle();
        }
    }

    public static Phone gameHome() {
        GameStore.putNormalValue(RuntimeEnvironment.getApplication(), "userAgreementResult", true);
        GameStore.putNormalValue(RuntimeEnvironment.getApplication(), "k_app_model", "game");
        Phone phone = Phone.launch();
        assertTrue(phone.waitForActivity(ActivityHome.class, 15));
        // One more second lets the home screen load its content before a test reads it.
        phone.waitFor(1);
        return phone;
    }
}
