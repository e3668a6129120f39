/*
 * Tests the Flurry plug-in through the stub agent's FlurryAgent log lines. It checks that a
 * session starts only when asked, on the UI thread, and then follows the activity's stop and
 * restart. It also checks how each event call and its JSON parameters are passed on.
 */
package com.ixsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalvivik.MaxAxeChina.GameHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryNoAdsPluginTest {
    private static List<String> recorded() {
        return GameHost.logged("FlurryAgent");
    }

    /** The only test that starts a session: the plug-in keeps that state for the whole run. */
    @Test
    public void sessionStartsOnUiThreadAndFollowsActivityOnceStarted() throws Exception {
        ActivityController<?> game = GameHost.launch();
        game.pause().stop();
        game.restart();
        // Stopping and restarting before any session was started records nothing.
        assertTrue(recorded().isEmpty());

        // A plain thread stands in for Unity's script thread; the start is handed to the main
        // looper, so nothing is recorded until that looper is idled.
        Thread unity = new Thread(() -> FlurryNoAdsPlugin.instance().onStartSession("KEY", false, true));
        unity.start();
        unity.join();
        assertTrue(recorded().isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onStartSession KEY"), recorded());

        game.pause().stop();
        game.restart();
        // Once a session has started, stopping ends it and restarting opens it again with the same
        // key.
        assertEquals(Arrays.asList("onStartSession KEY", "onEndSession", "onStartSession KEY"), recorded());
    }

    @Test
    public void eventsAndErrorsReachFlurry() throws Exception {
        GameHost.launch();
        ShadowLog.clear();
        FlurryNoAdsPlugin flurry = FlurryNoAdsPlugin.instance();

        flurry.logEvent("A");
        flurry.logTimedEvent("B");
        flurry.logEventWithParams("C", "{\"distance\":\"42\"}");
        // Empty or malformed JSON is passed on as null parameters instead of failing the call; a
        // timed call adds " timed".
        flurry.logEventWithParams("D", "");
        flurry.logTimedEventWithParams("E", "{broken");
        flurry.endTimedEvent("B");
        flurry.endTimedEventWithParams("E", "{\"distance\":\"42\"}");
        flurry.onEndSession();
        flurry.logError("NullReference", "Player.Update ()", "NullReferenceException");

        assertEquals(Arrays.asList("logEvent A null", "logEvent B null timed", "logEvent C {distance=42}", "logEvent D null",
                "logEvent E null timed", "endTimedEvent B null", "endTimedEvent E {distance=42}", "onEndSession",
                "onError NullReference Player.Update () NullReferenceException"), recorded());
    }
}
