package com.dalvivik.MaxAxeChina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The hosts' part for the tests and the example: Android's start, and what Unity receives. */
public final class GameHost {
    private GameHost() {
    }

    /** Resolves the manifest's launcher intent and starts that activity, as Android does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Writes a PNG of one colour, as Unity writes a screenshot. */
    public static File writePng(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The messages of one tag in the Android log, in order. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages that Unity received for gameObject.method, in order. */
    public static List<String> unityReceived(String gameObject, String method) {
        String prefix = gameObject + "." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (String line : logged("Unity")) {
            if (line.startsWith(prefix)) {
                messages.add(line.substring(prefix.length()));
            }
        }
        return messages;
    }
}
