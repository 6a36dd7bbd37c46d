/*
 * Base class for the Robolectric tests. It builds the app's activity, replaces the engine's native
 * methods with shadows that each turn a call into a text line, and gives helpers that wait for the
 * main and GL threads. record writes a line into calls or log and notes in threads which thread
 * made it. resetEngine clears this static state before each test, and closeActivity tears the
 * activity down after it. Subclasses call launch, act on the app, call drain, and then compare the
 * recorded lines.
 */
package llc.profigames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.graphics.SQInputConnection;
import llc.profigames.framework.network.SQHttpRequest;
import llc.profigames.framework.utils.CallbackProxy;
import llc.profigames.framework.utils.DLOG;
import llc.profigames.framework.utils.LOG;
import llc.profigames.game.PokerActivity;
import llc.profigames.game.chat.ChatDialog;

/**
 * Base of the tests: the app as Android runs it under Robolectric, with shadows of the engine's
 * native methods that record what reaches the engine, and on which thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Callbacks.class, Engine.SQActivityShadow.class, Engine.PokerActivityShadow.class,
        Engine.Input.class, Engine.Chat.class, Engine.LogFile.class, Engine.DebugLog.class, Engine.Http.class })
public abstract class Engine
{
    /** Native calls other than log lines, as "name arg arg", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    // Lines that reach the engine's log file, as "level text", the same form the logcat checks
    // build.
    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    // Keyed by the whole line, so a line recorded twice keeps the thread of its last recording.
    public static final Map<String, String> threads = new ConcurrentHashMap<String, String>();
    // Returned by DLOG's native query, so a test turns debug lines on by setting this to true.
    public static boolean debug;
    // Run after each recorded progress call, so a test can act while a request is reporting
    // progress.
    public static Runnable onProgress;

    protected ActivityController<PokerActivity> controller;
    protected PokerActivity activity;

    // Joins the parts with single spaces, each by its toString: record(calls, "callback", 3, "/x")
    // gives "callback 3 /x". Both the main and GL threads record, which is why the lists are
    // synchronized and the map is concurrent.
    public static void record(List<String> into, Object... parts)
    {
        StringBuilder line = new StringBuilder();
        for (Object part : parts)
            line.append(line.length() == 0 ? "" : " ").append(part);
        into.add(line.toString());
        threads.put(line.toString(), Thread.currentThread().getName());
    }

    // These fields are static and outlive a test, so each test must start from empty lists, debug
    // off and no progress hook.
    @Before
    public void resetEngine()
    {
        calls.clear();
        log.clear();
        threads.clear();
        debug = false;
        onProgress = null;
    }

    protected PokerActivity launch(Intent intent)
    {
        // setup takes the activity through create, start, resume and visible, so the native
        // lifecycle calls are already recorded when launch returns.
        controller = Robolectric.buildActivity(PokerActivity.class, intent).setup();
        activity = controller.get();
        drain();
        return activity;
    }

    protected PokerActivity launch()
    {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main thread's posted work, then lets the GL thread empty its queue. */
    protected void drain()
    {
        shadowOf(Looper.getMainLooper()).idle();
        // postToGLThreadSync returns once the GL thread has run this empty task, so everything it
        // had queued earlier has run too. The second idle then runs whatever that work posted back
        // to the main thread.
        activity.postToGLThreadSync(() -> {});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeActivity()
    {
        // Skips an activity the test already destroyed; otherwise it takes the activity through
        // pause, stop and destroy before the next test launches another.
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    @Implements(CallbackProxy.class)
    public static class Callbacks
    {
        /**
         * The two overloads, with and without a result, record "callback id" and "callback id
         * result".
         */
        @Implementation
        protected static void nativeRunCallback(int id) { record(calls, "callback", id); }
        @Implementation
        protected static void nativeRunCallback(int id, String result) { record(calls, "callback", id, result); }
        @Implementation
        protected static void nativeDropCallback(int id) { record(calls, "drop", id); }
    }

    // Robolectric needs a subclass's shadow to extend its superclass's shadow, so this one extends
    // ShadowActivity and PokerActivityShadow extends this one.
    @Implements(SQActivity.class)
    public static class SQActivityShadow extends ShadowActivity
    {
        @Implementation
        protected void nativeOnCreate() { record(calls, "nativeOnCreate"); }
        @Implementation
        protected void nativeOnStart() { record(calls, "nativeOnStart"); }
        @Implementation
        protected void nativeOnResume() { record(calls, "nativeOnResume"); }
        @Implementation
        protected void nativeOnPause() { record(calls, "nativeOnPause"); }
        @Implementation
        protected void nativeOnStop() { record(calls, "nativeOnStop"); }
        @Implementation
        protected void nativeSetOsVersion(String version, String model, String serial, String mac, String manufacturer)
        {
            // Only version and model are recorded; the other identifiers are dropped.
            record(calls, "nativeSetOsVersion", version, model);
        }
        @Implementation
        protected void nativeSetIdentifiers(String odin, String android_id) { record(calls, "nativeSetIdentifiers", odin, android_id); }
        @Implementation
        protected void nativeHandleUrl(String url) { record(calls, "nativeHandleUrl", url); }
        @Implementation
        protected void nativeSetOpenUDID(String openudid) { record(calls, "nativeSetOpenUDID", openudid); }
    }

    @Implements(PokerActivity.class)
    public static class PokerActivityShadow extends SQActivityShadow
    {
        @Implementation
        protected void nativeOnDestroy() { record(calls, "nativeOnDestroy"); }
        @Implementation
        protected void nativePlayClickSound() { record(calls, "nativePlayClickSound"); }
        @Implementation
        protected void nativeOnLowMemory() { record(calls, "nativeOnLowMemory"); }
        @Implementation
        protected void nativeSetRotation(float x, float y, float z) { record(calls, "nativeSetRotation", x, y, z); }
        @Implementation
        protected void nativeSetGyroscopeSensor(boolean exists, boolean used) { record(calls, "nativeSetGyroscopeSensor", exists, used); }
    }

    @Implements(SQInputConnection.class)
    public static class Input
    {
        @Implementation
        protected static void nativeSetText(String text) { record(calls, "nativeSetText", text); }
        @Implementation
        protected static void nativeStopInput() { record(calls, "nativeStopInput"); }
    }

    // Extends ShadowDialog because ChatDialog is a Dialog.
    @Implements(ChatDialog.class)
    public static class Chat extends ShadowDialog
    {
        @Implementation
        protected void nativeOnChatOpen() { record(calls, "nativeOnChatOpen"); }
        @Implementation
        protected void nativeOnChatClose() { record(calls, "nativeOnChatClose"); }
        @Implementation
        protected void nativeSendChatMessage(String text, boolean hide) { record(calls, "nativeSendChatMessage", text, hide); }
    }

    @Implements(LOG.class)
    public static class LogFile
    {
        /**
         * Log lines go to log rather than calls, so calls stays free of them and log can be
         * compared line for line with logcat.
         */
        @Implementation
        protected static void nativeWrite(int level, String what) { record(log, level, what); }
        /**
         * The flush goes into calls, so a test can check where it falls among the other native
         * calls.
         */
        @Implementation
        protected static void nativeFlushLogFile() { record(calls, "nativeFlushLogFile"); }
    }

    @Implements(DLOG.class)
    public static class DebugLog
    {
        /**
         * Debug-level lines pass only while debug is true.
         */
        @Implementation
        protected static boolean nativeLogDebug() { return debug; }
    }

    @Implements(SQHttpRequest.class)
    public static class Http
    {
        @Implementation
        protected static void runProgressCallback(long ptr, int length, int done)
        {
            // The hook runs after the line is recorded, so it already sees this progress call in
            // calls.
            record(calls, "progress", ptr, length, done);
            if (onProgress != null)
                onProgress.run();
        }
    }
}
