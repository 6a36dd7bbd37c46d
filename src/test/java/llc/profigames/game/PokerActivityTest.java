/*
 * Runs PokerActivity through its lifecycle with Robolectric and checks the engine calls recorded
 * in the call log and in the threads map, which links each call to the thread it ran on. Start
 * must set up the window and orientation and pass the launch URI, OS version and device ids on the
 * GL thread. The tests also cover a URI from a new intent, a finishing shutdown, the exit question
 * on Back, and the volume keys. Further tests cover single permission requests and their
 * callbacks, gyroscope listening until pause, low-memory and click-sound forwarding, and setting
 * and reading locales.
 */
package llc.profigames.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.OpenUDID.OpenUDID_manager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import llc.profigames.Engine;
import llc.profigames.pokerjet.R;

public class PokerActivityTest extends Engine
{
    @Test
    public void startHandsTheEngineTheDeviceAndTheUriOnTheGlThread()
    {
        // The launch intent's URI must reach the engine as nativeHandleUrl.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://table/7")));

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nativeOnCreate is the first call in the log; the calls below are checked for their
        // thread, not their order.
        assertEquals("nativeOnCreate", calls.get(0));
        String[] expected = { "nativeOnStart", "nativeHandleUrl game://table/7", "nativeOnResume",
                "nativeSetOsVersion " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + " " + Build.MODEL,
                "nativeSetOpenUDID " + OpenUDID_manager.getOpenUDID() };
        for (String call : expected)
            assertEquals(call, "GLThread", threads.get(call));
        // Only the tail of the identifiers call is fixed, as the device's ANDROID_ID; the earlier
        // fields are not checked.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("nativeSetIdentifiers ") && c.endsWith(" " + android_id)));
        // With auto-rotate off by default, the orientation is fixed landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aNewIntentsUriReachesTheEngineOnTheNextStartAndAutoRotateAllowsBothLandscapes()
    {
        // Auto-rotate is switched on before launch so the activity picks sensor landscape.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        launch();
        // The new intent arrives while the activity is stopped, and its URI is handled when the
        // activity starts again.
        controller.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://table/8"))).restart().resume();
        drain();

        assertEquals("GLThread", threads.get("nativeHandleUrl game://table/8"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void pauseStopAndDestroyReachTheEngineOnceEachWhenFinishing()
    {
        launch();
        // finish comes first so the activity is finishing when pause, stop and destroy run.
        activity.finish();
        controller.pause().stop().destroy();

        for (String call : new String[] { "nativeOnPause", "nativeOnStop", "nativeOnDestroy" })
        {
            assertEquals(call, "GLThread", threads.get(call));
            // Each lifecycle call must reach the engine exactly once, not once per callback path.
            assertEquals(call, 1, calls.stream().filter(call::equals).count());
        }
        // Finishing also flushes the engine's log file.
        assertTrue(calls.contains("nativeFlushLogFile"));
    }

    @Test
    public void backAsksBeforeExitAndOnlyYesFinishes()
    {
        launch();
        // Back is consumed and opens the exit question instead of closing the activity.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_title), shadowOf(question).getTitle().toString());
        assertEquals(activity.getString(R.string.exit_text), shadowOf(question).getMessage().toString());
        assertEquals(activity.getString(R.string.no), question.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        // No leaves the activity running.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yes), question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysStepTheMusicByATenthAndAreConsumed()
    {
        launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The step is a tenth of the maximum with integer division, so a maximum below 10 would
        // give a step of 0.
        int step = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Volume up does nothing on key-down but is still consumed.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        // The step happens on key-up.
        assertEquals(5 + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Volume down is the reverse: nothing on key-up, a step down on key-down.
        assertEquals(5 + step, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aPermissionCallbackRunsAtOnceWhenGrantedElseAfterTheGrant()
    {
        launch();
        // A one-element array lets the lambda count runs.
        int[] runs = { 0 };
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.requestSinglePermission(Manifest.permission.CAMERA, () -> runs[0]++);
        // With the permission already granted, the callback runs at once, inside the request call.
        assertEquals(1, runs[0]);

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.requestSinglePermission(Manifest.permission.CAMERA, () -> runs[0]++);
        // While the permission is denied, a request is made and the callback waits.
        assertEquals(1, runs[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        // A grant result with that request's code runs the waiting callback.
        assertEquals(2, runs[0]);
    }

    @Test
    public void aRefusedOrCancelledPermissionNeverRunsItsCallback()
    {
        launch();
        int[] runs = { 0 };
        String[] camera = { Manifest.permission.CAMERA };
        activity.requestSinglePermission(Manifest.permission.CAMERA, () -> runs[0]++);
        int refused = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.requestSinglePermission(Manifest.permission.CAMERA, () -> runs[0]++);
        // Each request's code is read right after it is made, so the two requests can be answered
        // separately.
        int cancelled = shadowOf(activity).getLastRequestedPermission().requestCode;

        activity.onRequestPermissionsResult(refused, camera, new int[] { PackageManager.PERMISSION_DENIED });
        // Empty arrays, as in a cancelled request, do not run the callback.
        activity.onRequestPermissionsResult(cancelled, new String[0], new int[0]);
        // A grant arriving after the cancel still runs nothing, so the cancel has dropped that
        // callback.
        activity.onRequestPermissionsResult(cancelled, camera, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(0, runs[0]);
    }

    @Test
    public void theGyroscopeIsListenedToUntilPause()
    {
        launch();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        PokerActivity.start_orientation_listening_from_native(true);
        // A second start must not register a second listener; the sensor report below must appear
        // only once.
        PokerActivity.start_orientation_listening_from_native(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] { 1f, 2f, 3f }).build());
        drain();
        assertEquals(1, calls.stream().filter("nativeSetGyroscopeSensor true true"::equals).count());
        // At rotation 0 the device's axes are swapped for the landscape screen.
        assertTrue(calls.contains("nativeSetRotation 2.0 1.0 3.0"));

        controller.pause();
        // Pause unregisters every sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withoutAGyroscopeTheEngineIsToldNone()
    {
        launch();
        PokerActivity.start_orientation_listening_from_native(true);
        drain();
        // With no gyroscope sensor, both flags reported to the engine are false.
        assertTrue(calls.contains("nativeSetGyroscopeSensor false false"));
    }

    @Test
    public void aCriticalTrimAndAClickSoundReachTheEngine()
    {
        launch();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        drain();
        // RUNNING_LOW is not forwarded; only the critical level reaches the engine.
        assertFalse(calls.contains("nativeOnLowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.playClickSound();
        drain();
        assertTrue(calls.contains("nativeOnLowMemory"));
        assertTrue(calls.contains("nativePlayClickSound"));
    }

    @Test
    public void theEngineSetsTheLocaleAndReadsTheDevicesLocales()
    {
        launch();
        PokerLocalizationImpl.set_native_locale("ru");
        drain();
        // The language set by the engine becomes the first locale of the activity's configuration.
        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Device locales come back as language tags with "_" in place of "-", in the default
        // list's order.
        assertEquals(LocaleList.getDefault().toLanguageTags().replace('-', '_'), String.join(",", PokerLocalizationImpl.getDeviceLocales()));
    }
}
