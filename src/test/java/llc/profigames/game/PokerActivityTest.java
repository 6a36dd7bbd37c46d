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
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://table/7")));

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("nativeOnCreate", calls.get(0));
        String[] expected = { "nativeOnStart", "nativeHandleUrl game://table/7", "nativeOnResume",
                "nativeSetOsVersion " + Build.VERSION.RELEASE + " " + Build.MANUFACTURER + " " + Build.MODEL,
                "nativeSetOpenUDID " + OpenUDID_manager.getOpenUDID() };
        for (String call : expected)
            assertEquals(call, "GLThread", threads.get(call));
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("nativeSetIdentifiers ") && c.endsWith(" " + android_id)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aNewIntentsUriReachesTheEngineOnTheNextStartAndAutoRotateAllowsBothLandscapes()
    {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        launch();
        controller.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://table/8"))).restart().resume();
        drain();

        assertEquals("GLThread", threads.get("nativeHandleUrl game://table/8"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void pauseStopAndDestroyReachTheEngineOnceEachWhenFinishing()
    {
        launch();
        activity.finish();
        controller.pause().stop().destroy();

        for (String call : new String[] { "nativeOnPause", "nativeOnStop", "nativeOnDestroy" })
        {
            assertEquals(call, "GLThread", threads.get(call));
            assertEquals(call, 1, calls.stream().filter(call::equals).count());
        }
        assertTrue(calls.contains("nativeFlushLogFile"));
    }

    @Test
    public void backAsksBeforeExitAndOnlyYesFinishes()
    {
        launch();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_title), shadowOf(question).getTitle().toString());
        assertEquals(activity.getString(R.string.exit_text), shadowOf(question).getMessage().toString());
        assertEquals(activity.getString(R.string.no), question.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yes), question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(activity.isFinishing());
    }
}
