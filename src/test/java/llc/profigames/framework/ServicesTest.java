/*
 * Tests the framework's services as Robolectric runs the app: logging and its debug switch, the
 * crash handler, settings, assets, the storage path, sound effects and music, the vibrator, and
 * memory figures. Each test launches the activity when the service needs it and drives the
 * service's Java side. It then checks either Robolectric's shadows of the Android services or the
 * lines that Engine's shadows record. Pool adds the sound pool's calls to those lines.
 */
package llc.profigames.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import llc.profigames.Engine;
import llc.profigames.framework.resources.AssetsLoader;
import llc.profigames.framework.resources.FileSystem;
import llc.profigames.framework.sound.SQSoundPool;
import llc.profigames.framework.utils.DLOG;
import llc.profigames.framework.utils.LOG;
import llc.profigames.framework.utils.MemoryInfo;
import llc.profigames.framework.vibrator.SQVibrator;

/**
 * Adds the Pool shadow to Engine's shadows, for this class only.
 */
@Config(shadows = ServicesTest.Pool.class)
public class ServicesTest extends Engine
{
    /** Robolectric's pool, which also records the calls that reach it. */
    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool
    {
        /**
         * Every play gets stream 1, so the pause, resume and stop lines checked later end in "1".
         */
        @Implementation
        protected int _play(int sample, float left, float right, int priority, int loop, float rate)
        {
            record(calls, "play", sample, loop);
            return 1;
        }
        @Implementation
        protected void stop(int stream) { record(calls, "stop", stream); }
        @Implementation
        protected void pause(int stream) { record(calls, "pause", stream); }
        @Implementation
        protected void resume(int stream) { record(calls, "resume", stream); }
        /**
         * Reports success for any sample.
         */
        @Implementation
        protected boolean unload(int sample) { record(calls, "unload", sample); return true; }
    }

    private static List<String> logged(String tag)
    {
        // Builds "priority message", the same form record gives the log list, so the two lists
        // compare directly: Log.WARN is 5, so the first line reads "5 low chips".
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList());
    }

    @Test
    public void logLinesReachLogcatAndTheEnginesFileAndDebugLinesOnlyInDebug()
    {
        LOG.WARN("low chips");
        // debug is still false, so this line reaches neither logcat nor the file.
        DLOG.INFO("hidden");
        debug = true;
        DLOG.ERROR("shown");
        // A true check logs nothing; the false one below logs at ASSERT.
        LOG.CHECK(true, "fine");
        LOG.CHECK(false, "broken");

        assertEquals(Arrays.asList(Log.WARN + " low chips", Log.ERROR + " shown", Log.ASSERT + " broken"), logged("SQ"));
        // The file receives the same lines as logcat, in the same order.
        assertEquals(logged("SQ"), log);
    }

    @Test
    public void anUncaughtExceptionIsLoggedAndFlushedBeforeThePreviousHandler()
    {
        Throwable[] handed = { null };
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before SQApplication, so the handler the application installs has this one as
        // the previous handler to pass to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        new SQApplication().attachBaseContext(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("boom");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The last log line starts with the exception's toString at ERROR level; startsWith leaves
        // room for whatever follows it.
        assertTrue(log.get(log.size() - 1).startsWith(Log.ERROR + " java.lang.RuntimeException: boom"));
        assertEquals("nativeFlushLogFile", calls.get(calls.size() - 1));
        // Restored before the last assertion, so a failure there still leaves the earlier handler
        // in place.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(crash, handed[0]);
    }

    @Test
    public void settingsKeepStringsAndLongsPerKeyAndIgnoreAnEmptyKey()
    {
        launch();
        SQSettings.putSetting("nick", "Ace");
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so this checks that the long is
        // stored whole.
        SQSettings.putLong("chips", 5000000000L);
        // Empty keys are ignored: getSetting("") then gives "" and getLong("") gives 0.
        SQSettings.putSetting("", "lost");
        SQSettings.putLong("", 7L);
        assertEquals("Ace", SQSettings.getSetting("nick"));
        assertEquals(5000000000L, SQSettings.getLong("chips"));
        assertEquals("", SQSettings.getSetting(""));
        assertEquals(0L, SQSettings.getLong(""));
        // Only nick and chips reach the preferences file, which is named after the package plus
        // "Settings".
        assertEquals(2, activity.getSharedPreferences(activity.getPackageName() + "Settings", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void assetsLoadExistExtractAndSize() throws Exception
    {
        launch();
        // The test asset holds the five bytes of "poker", which size confirms below.
        assertArrayEquals("poker".getBytes(StandardCharsets.UTF_8), AssetsLoader.load("sample.txt"));
        assertTrue(AssetsLoader.exists("sample.txt"));
        assertFalse(AssetsLoader.exists("missing.txt"));
        assertNull(AssetsLoader.load("missing.txt"));
        File out = new File(activity.getFilesDir(), "sample.out");
        assertTrue(AssetsLoader.extract("sample.txt", out.getPath()));
        assertEquals("poker", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // Extracting a missing asset fails; a missing asset also gives null from load and 0 from
        // size.
        assertFalse(AssetsLoader.extract("missing.txt", out.getPath()));
        assertEquals(5, AssetsLoader.size("sample.txt"));
        assertEquals(0, AssetsLoader.size("missing.txt"));
    }

    @Test
    public void theStoragePathIsTheExternalDataFolderWhenMountedElseTheFilesFolder()
    {
        launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage gives the app's folder under Android/data with a trailing separator, and
        // the call leaves that folder created.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/llc.profigames.pokerjet/",
                FileSystem.getStoragePath());
        assertTrue(new File(FileSystem.getStoragePath()).isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Any other storage state gives the files folder, also with a trailing separator.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", FileSystem.getStoragePath());
    }

    @Test
    public void effectsPlayedWhileLoadingWaitForTheLoadAndReachThePool()
    {
        launch();
        SQSoundPool sounds = new SQSoundPool();
        int sample = sounds.load("sample.txt");
        // The sample has not finished loading yet, so play returns -1 and holds the request
        // instead of dropping it.
        assertEquals(-1, sounds.play(sample, 2));
        // A missing file gives -1 as its sample id.
        assertEquals(-1, sounds.load("missing.ogg"));
        drain();
        // Still waiting for the load, so the held play has not reached the pool.
        assertFalse(calls.contains("play " + sample + " 2"));

        // Status 0 is SoundPool's success code, which releases the held play with its loop count
        // of 2.
        sounds.onLoadComplete(null, sample, 0);
        drain();
        assertTrue(calls.contains("play " + sample + " 2"));
        // The sample is now loaded, so play reaches the pool at once and returns stream 1.
        int stream = sounds.play(sample, 0);
        sounds.pause(stream);
        sounds.resume(stream);
        sounds.stop(stream);
        sounds.unload(sample);
        assertEquals(Arrays.asList("play " + sample + " 0", "pause 1", "resume 1", "stop 1", "unload " + sample),
                calls.subList(calls.size() - 5, calls.size()));
    }

    @Test
    public void musicLoopsPausesOnStopAndIsReleasedOnUnload()
    {
        launch();
        // Robolectric's player needs media info for a source before it can prepare; this gives
        // every source 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SQSoundPool sounds = new SQSoundPool();
        sounds.load_music("sample.txt");
        sounds.play_music();
        MediaPlayer player = ReflectionHelpers.getField(sounds, "m_player");
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        sounds.stop_music();
        // stop_music leaves the player paused, not stopped.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        sounds.unload_music();
        // unload_music releases the player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // background_playing follows AudioManager.isMusicActive.
        shadowOf(audio).setIsMusicActive(true);
        assertTrue(sounds.background_playing());
    }

    @Test
    public void theVibratorPulsesPlaysAPatternAndCancels()
    {
        launch();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        SQVibrator sqVibrator = new SQVibrator();
        assertTrue(sqVibrator.isAvailable());
        sqVibrator.vibrate(2);
        // A count of 2 becomes a pattern of a 250 ms wait, then 250 ms on, 250 ms off and 250 ms
        // on.
        assertArrayEquals(new long[] { 250, 250, 250, 250 }, shadowOf(vibrator).getPattern());
        sqVibrator.vibrate_pattern(new long[] { 0, 100, 50, 100 });
        assertArrayEquals(new long[] { 0, 100, 50, 100 }, shadowOf(vibrator).getPattern());
        // A repeat of -1 means the pattern plays once without repeating.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        sqVibrator.cancelVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());
        shadowOf(vibrator).setHasVibrator(false);
        // isAvailable follows the device's hasVibrator.
        assertFalse(sqVibrator.isAvailable());
    }

    @Test
    public void memoryInfoGivesUsedAndAvailableBytes()
    {
        launch();
        ActivityManager.MemoryInfo system = new ActivityManager.MemoryInfo();
        system.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(system);
        int[] info = new MemoryInfo().getInfo();
        assertTrue(info[0] >= 0);
        // 300 MiB, which is 314572800 bytes, fits in an int and comes through unchanged.
        assertEquals(300 * 1024 * 1024, info[1]);
        system.availMem = 3L << 30;
        // 3 GiB, which is 3221225472 bytes, exceeds Integer.MAX_VALUE, so the figure is capped at
        // that value.
        assertEquals(Integer.MAX_VALUE, new MemoryInfo().getInfo()[1]);
    }
}
