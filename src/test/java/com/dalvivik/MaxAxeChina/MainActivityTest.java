/*
 * Checks that launching through the manifest reaches MainActivity under the expected package,
 * makes it Unity's current activity, and initialises billing.
 */
package com.dalvivik.MaxAxeChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsMainActivityAndInitialisesBilling() throws Exception {
        // Cleared first so that assertNotNull proves this launch set it, not an earlier test.
        MainActivity.purchase = null;

        Activity activity = GameHost.launch().get();

        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("com.ixtevan.MaxAxe", activity.getPackageName());
        assertEquals(activity, UnityPlayer.currentActivity);
        assertNotNull(MainActivity.purchase);
        assertTrue(GameHost.logged("IAPListener").get(0).startsWith("Init finish, status code = "));
    }
}
