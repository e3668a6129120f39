/*
 * Tests the Crashlytics plug-in through the stub SDK's lines under the Crashlytics tag. Init and
 * Log each write one line. LogException reports a Throwable whose stack frames are parsed from a
 * Unity stack trace, one frame for each line that parses.
 */
package com.dalvivik.NSECrashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dalvivik.MaxAxeChina.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NSECrashlyticsPluginTest {
    private NSECrashlyticsPlugin plugin;

    @Before
    public void startGame() throws Exception {
        GameHost.launch();
        plugin = NSECrashlyticsPlugin.instance();
    }

    /** The exceptions that reached Crashlytics.logException, in order. */
    private static List<Throwable> reported() {
        // Only logException attaches a throwable in the stub, so this keeps exactly the reported
        // exceptions and skips the start and log lines.
        List<Throwable> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.throwable != null) {
                reported.add(item.throwable);
            }
        }
        return reported;
    }

    private static void assertFrame(StackTraceElement frame, String className, String methodName, String fileName, int lineNumber) {
        assertEquals(className, frame.getClassName());
        assertEquals(methodName, frame.getMethodName());
        assertEquals(fileName, frame.getFileName());
        assertEquals(lineNumber, frame.getLineNumber());
    }

    @Test
    public void initAndLogReachCrashlytics() {
        plugin.Init();
        plugin.Log("level 3 started");

        List<String> logged = GameHost.logged("Crashlytics");
        // Init writes the start line first, so the Log message comes second, prefixed by "log ".
        assertEquals(2, logged.size());
        assertEquals("log level 3 started", logged.get(1));
    }

    @Test
    public void logExceptionTurnsUnityTraceIntoFrames() {
        // Each line reads "Class.Method (args) (at file:line)". The class is the text before the
        // last dot ahead of the first parenthesis, and the method runs up to " (at". A line with
        // no parenthesis, or no dot ahead of it, is dropped, so the six lines give four frames.
        plugin.LogException("boom", "Foo.Bar.Baz (int x) (at Assets/Foo.cs:42)\n"
                + "no parenthesis here\n"
                + "NoDot (int x) (at Assets/Foo.cs:1)\n"
                + "Foo.NoFile ()\n"
                + "Foo.BadLine () (at Assets/Foo.cs:abc)\n"
                + "Foo.NoColon () (at Assets/Foo.cs)");

        Throwable t = reported().get(0);
        assertEquals("boom", t.getMessage());
        StackTraceElement[] frames = t.getStackTrace();
        assertEquals(4, frames.length);
        assertFrame(frames[0], "Foo.Bar", "Baz (int x)", "Assets/Foo.cs", 42);
        assertFrame(frames[1], "Foo", "NoFile ()", "unknown file", 0);
        assertFrame(frames[2], "Foo", "BadLine ()", "Assets/Foo.cs", 0);
        assertFrame(frames[3], "Foo", "NoColon ()", "Assets/Foo.cs", 0);
    }

    @Test
    public void logExceptionReportsTraceOfWhichNoLineParses() {
        plugin.LogException("boom", "");
        // An empty trace, and a line whose name has a colon but no dot before its parenthesis,
        // both give an empty stack, yet the exception is still reported.
        plugin.LogException("boom", "Player:Update () (at Assets/Player.cs:20)");

        List<Throwable> reported = reported();
        assertEquals(2, reported.size());
        for (Throwable t : reported) {
            assertEquals("boom", t.getMessage());
            assertEquals(0, t.getStackTrace().length);
        }
    }

    @Test
    public void crashThrows() {
        // Crash throws on the calling thread, so assertThrows catches it here.
        RuntimeException crash = assertThrows(RuntimeException.class, plugin::Crash);
        assertEquals("Crashlytics Test Crash", crash.getMessage());
    }
}
