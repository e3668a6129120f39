/*
 * Checks screenshot sharing. The plug-in decodes the PNG that Unity wrote, saves it as
 * MyMaxAxeSharePic.jpg in the public Pictures folder, and starts a chooser around a SEND intent
 * for that file. When decoding or writing fails, no chooser is started.
 */
package com.dalvivik.NSEAndroidUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.dalvivik.MaxAxeChina.GameHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class NSEAndroidUtilsPluginTest {
    @Test
    public void shareScreenShotCopiesPngToPublicJpegAndOpensChooser() throws Exception {
        Activity activity = GameHost.launch().get();
        // A 6x4 image is used because width and height differ, so the size check would catch a
        // swap of the two.
        File png = GameHost.writePng(new File(activity.getFilesDir(), "shot.png"), 6, 4);

        NSEAndroidUtilsPlugin.instance().ShareScreenShot(png.getPath(), "My best throw", "https://example.com/game");

        File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyMaxAxeSharePic.jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, which fills outWidth and outHeight without
        // building a bitmap.
        BitmapFactory.decodeFile(jpeg.getPath(), bounds);
        assertEquals(6, bounds.outWidth);
        assertEquals(4, bounds.outHeight);
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // FF D8 is the JPEG start-of-image marker, so the file was recompressed as JPEG rather
        // than copied as a PNG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        assertEquals(Uri.fromFile(jpeg), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The subject is the text and the URL joined by one space.
        assertEquals("My best throw https://example.com/game", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareScreenShotSharesNothingWhenTheImageCannotBeCopied() throws Exception {
        Activity activity = GameHost.launch().get();
        File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyMaxAxeSharePic.jpg");

        // The screenshot is missing: decoding gives null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        NSEAndroidUtilsPlugin.instance().ShareScreenShot(new File(activity.getFilesDir(), "missing.png").getPath(), "text", "url");
        // Decoding failed, so the plug-in stops before writing: neither a chooser nor the JPEG
        // appears.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertFalse(jpeg.exists());

        // The JPEG can't be written: a folder stands at its path.
        jpeg.mkdir();
        File png = GameHost.writePng(new File(activity.getFilesDir(), "shot.png"), 6, 4);
        // Decoding now succeeds, but writing to the folder's path fails, and that failure ends the
        // call without starting a chooser.
        NSEAndroidUtilsPlugin.instance().ShareScreenShot(png.getPath(), "text", "url");
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
