/*
 * Drives each plug-in in turn as a game session might: billing and game services, the video ad,
 * screenshot sharing, crash reporting and analytics. It then prints the whole Robolectric log and
 * the shared JPEG's details to standard output. It asserts nothing, so it stops only if a call
 * throws.
 */
package com.dalvivik.MaxAxeChina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.dalvivik.NSEAndroidUtils.NSEAndroidUtilsPlugin;
import com.dalvivik.NSECrashlytics.NSECrashlyticsPlugin;
import com.ixsafen.FlurryNoAdsPlugin;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: plays the hosts. Android starts the manifest's launcher activity, then the calls
 * that Unity's scripts would make go to each plug-in, and the log shows what Unity and each
 * stand-in received. Run it with: mvn -B -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    @Test
    public void run() throws Exception {
        // The launch runs the full setup lifecycle, so MainActivity has initialised billing and
        // become the current activity before any plug-in call.
        Activity activity = GameHost.launch().get();

        NSEChinaServicesPlugin china = NSEChinaServicesPlugin.instance();
        // Product data is refreshed before Purchase, as NSEChinaServicesPluginTest does; the stub
        // SDK answers the order unpaid, so a PurchaseFailed message is logged.
        china.RefreshProductData(new String[] {"coins.double", "axe.one", "axe.bucket"});
        china.Purchase("axe.one");
        china.Consume("axe.one", "order-1");
        china.SignIn();
        china.RequestScores("best.distance");
        china.SaveSavedGame("slot1", "level=3");
        china.LoadSavedGame("slot1");
        china.ShowVideoAd();
        // The video ad closes only after a real-time delay, and 3.5 seconds is the wait
        // NSEChinaServicesPluginTest also needs before VideoAdClosed appears.
        Thread.sleep(3500);

        File png = GameHost.writePng(new File(activity.getFilesDir(), "screenshot.png"), 8, 8);
        NSEAndroidUtilsPlugin.instance().ShareScreenShot(png.getPath(), "My best throw", "https://example.com/game");
        // The share is started as a chooser whose EXTRA_INTENT holds the SEND intent;
        // getNextStartedActivity takes it off the shadow's queue.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        NSECrashlyticsPlugin crashlytics = NSECrashlyticsPlugin.instance();
        crashlytics.Init();
        crashlytics.Log("level 3 started");
        crashlytics.LogException("NullReferenceException", "Player.Throw (Axe axe) (at Assets/Player.cs:20)");

        FlurryNoAdsPlugin flurry = FlurryNoAdsPlugin.instance();
        flurry.onStartSession("EXAMPLE_KEY", false, false);
        flurry.logEvent("LevelStarted");
        flurry.logEventWithParams("AxeThrown", "{\"distance\":\"42\"}");
        flurry.endTimedEvent("LevelStarted");

        // Printed in logging order with any attached throwable's trace, so the logException entry
        // shows the frames parsed from the Unity trace.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : "\n" + Log.getStackTraceString(item.throwable)));
        }
        // The shared stream is the JPEG the plug-in wrote, not the PNG; decoding bounds only reads
        // its size, 8x8 here, without loading pixels.
        Uri jpeg = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), bounds);
        System.out.println("chooser started: " + share + ", subject '" + share.getStringExtra(Intent.EXTRA_SUBJECT) + "'");
        byte[] bytes = Files.readAllBytes(new File(jpeg.getPath()).toPath());
        // Printed as hex, the first two bytes should read FF D8, the JPEG start marker that
        // NSEAndroidUtilsPluginTest asserts.
        System.out.printf("share wrote %s: %d bytes, starting %02X %02X, %dx%d%n", jpeg, bytes.length, bytes[0], bytes[1], bounds.outWidth, bounds.outHeight);
    }
}
