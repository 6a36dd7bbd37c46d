/*
 * Base game activity that shows a GL surface view full-screen and passes its lifecycle, device
 * identifiers and launch URLs to native code. Calls into native code are queued to run on the GL
 * thread. A static weak reference to the live instance, plus an instance counter, lets static
 * helpers called from native code reach the activity; those helpers do nothing once the activity
 * has been torn down. Teardown runs through doStop and doDestroy: when the activity is finishing,
 * both run from onPause. Otherwise doStop runs from onStop, and doDestroy runs from onDestroy
 * while the view still exists. The activity also asks for confirmation on Back, steps music volume
 * on the volume keys, keeps landscape orientation in line with the auto-rotate setting, and tracks
 * runtime permission requests by code.
 */
package llc.profigames.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import llc.profigames.framework.graphics.SQGLSurfaceView;
import llc.profigames.framework.imagepicker.ImagePicker;
import llc.profigames.framework.resources.FileSystem;
import llc.profigames.framework.resources.SQFileProvider;
import llc.profigames.framework.utils.LOG;

import org.OpenUDID.OpenUDID_manager;
import org.odinmobile.android.ODIN;

public abstract class SQActivity extends Activity {
    /**
     * Held weakly and cleared in doDestroy, so getInstance returns null once teardown has run;
     * safeRunOnUiThread also compares against this exact reference object, not just its target.
     */
    private static WeakReference<SQActivity> m_instance = new WeakReference<SQActivity>(null);
    /**
     * Counts instances that have passed onCreate but not onDestroy; onCreate logs an error when it
     * finds 1 and throws when it finds 2 or more.
     */
    private static int m_instance_count = 0;

    public static SQActivity getInstance() {
        return m_instance.get();
    }

    protected SQGLSurfaceView m_glView = null;
    private InputMethodManager m_imm = null;
    private ContentObserver m_rotation_observer = null;

    /**
     * Set only through setExperimental, which is called from native code.
     */
    public boolean isExperimental = false;

    /**
     * Maps null and the placeholder values "000000000000000", "0" and "unknown" to an empty
     * string, so callers pass on either a usable identifier or nothing.
     */
    protected String convertValidUD(String str) {
        if(str == null) {
            return "";
        } else if (str.equals("000000000000000") || str.equals("0") || str.equals("unknown")) {
            return "";
        }
        return str;
    }

    public String getAndroidSerial() {
        String result = "";
        try {
            // Reads the static Build.SERIAL through reflection; any failure, such as a missing
            // field, is logged and leaves the result empty.
            Class buildClass = Class.forName("android.os.Build");
            Field field = buildClass.getDeclaredField("SERIAL");
            if (field != null) {
                if (!field.isAccessible())
                    field.setAccessible(true);
                // The field is static, so the object argument is ignored; a null value would throw
                // on toString and also end in the catch.
                result = field.get(Build.class).toString();
                LOG.INFO("[platform] androidSerial: '" + result + "'");
            }
        } catch (Exception e) {
            LOG.INFO("[platform] androidSerial error: " + e);
        }
        return convertValidUD(result);
    }

    public String getMacAddressForWifi() {
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            // Uppercases the address and drops the colons, so "ab:cd" becomes "ABCD"; a missing
            // Wi-Fi service or a null address throws into the catch and gives an empty result.
            result = wInfo.getMacAddress().toUpperCase();
            result = result.replaceAll(":", "");
        } catch (Exception e) {
            LOG.INFO("[platform] getMacAddressForWifi error: " + e);
        }
        return convertValidUD(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Native setup runs first, and the log directory and file are set up before any of the
        // logging below.
        nativeOnCreate();
        LOG.nativeSetLogDirectoryPath(FileSystem.getStoragePath(getApplicationContext()));
        LOG.nativeCreateLogFile();

        LOG.INFO("SQActivity Create (" + String.valueOf(m_instance_count) + ")...");
        super.onCreate(savedInstanceState);

        // The count is read before it is incremented: a second live instance only logs an error,
        // while a third throws.
        if (m_instance_count == 1)
            LOG.ERROR("Повторное создание SQActivity!");
        else if (m_instance_count > 1)
            throw new Error("Превышено количество одновременных экземпляров SQActivity!");
        m_instance_count += 1;
        // Replacing the reference object, not just its target, makes UI tasks queued by
        // safeRunOnUiThread for an earlier instance skip their action.
        m_instance = new WeakReference<SQActivity>(this);

        Window window = getWindow();
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_glView = new SQGLSurfaceView(this);
        setContentView(m_glView);

        // These two identifiers are read here on the UI thread, while serial and MAC are read
        // inside the runnable on the GL thread.
        final String odinmobile = ODIN.getODIN1(this);
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Queued only after setContentView, since postToGLThread drops actions while m_glView is
        // null.
        postToGLThread(new Runnable() {
            public void run() {
                nativeSetOsVersion(
                    Build.VERSION.RELEASE,
                    Build.MANUFACTURER + " " + Build.MODEL,
                    getAndroidSerial(),
                    getMacAddressForWifi(),
                    Build.MANUFACTURER);
                nativeSetIdentifiers(odinmobile, android_id);
            }
        });

        if (!OpenUDID_manager.isInitialized())
            OpenUDID_manager.sync(getApplicationContext());

        // Sends the OpenUDID to native code now if sync has finished; otherwise it retries every
        // 100 ms until it has.
        m_openudid_get_func.run();

        android.webkit.CookieSyncManager.createInstance(this);
        m_imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Applies the orientation again whenever the auto-rotate setting changes; unregistered in
        // doDestroy.
        m_rotation_observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                configureOrientation();
            }
        };
        this.getContentResolver().registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
            m_rotation_observer);

        LOG.INFO("SQActivity Create done");
    }

    @Override
    protected void onStart() {
        LOG.INFO("SQActivity Start ...");
        super.onStart();
        postToGLThread(new Runnable() {
            public void run() {
                nativeOnStart();
            }
        });
        // Data of the launch intent, or of the latest one stored by onNewIntent, goes to native
        // code as a URL string; the intent keeps its data, so each later onStart sends it again.
        Uri url = getIntent().getData();
        if (url != null) {
            final String url_str = url.toString();
            postToGLThread(new Runnable() {
                public void run() {
                    nativeHandleUrl(url_str);
                }
            });
        }
        // Applied on each start as well as on every change of the auto-rotate setting.
        configureOrientation();
        LOG.INFO("SQActivity Start done");
    }

    @Override
    protected void onResume() {
        LOG.INFO("SQActivity Resume ...");
        super.onResume();
        // The view resumes right away, and the native resume is only queued after it.
        m_glView.onResume();
        postToGLThread(new Runnable() {
            public void run() {
                nativeOnResume();
            }
        });
        LOG.INFO("SQActivity Resume done");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent in a later onStart sees its data.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        LOG.INFO("SQActivity Pause ... " + (isFinishing() ? "finishing" : "suspending"));
        // The native pause is queued before the view itself is paused.
        postToGLThread(new Runnable() {
            public void run() {
                nativeOnPause();
            }
        });
        m_glView.onPause();
        super.onPause();
        LOG.INFO("SQActivity Pause done");
        // A finishing activity tears down here, so onStop skips doStop and onDestroy finds
        // m_glView null and skips doDestroy.
        if (isFinishing()) {
            doStop();
            doDestroy();
        }
    }

    @Override
    protected void onStop() {
        LOG.INFO("SQActivity Stop ...");
        if (!isFinishing()) {
            doStop();
        }
        super.onStop();
        LOG.INFO("SQActivity Stop done");
    }

    /**
     * Only queues work: the native stop and the log flush happen later on the GL thread, and are
     * dropped if m_glView is already null.
     */
    protected void doStop() {
        postToGLThread(new Runnable() {
            public void run() {
                nativeOnStop();
                LOG.nativeFlushLogFile();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LOG.INFO("SQActivity Destroy ...");
        super.onDestroy();
        // Null here means doDestroy already ran from onPause.
        if (m_glView != null) {
            doDestroy();
        }
        m_instance_count -= 1;
        LOG.INFO("SQActivity Destroy done (" + String.valueOf(m_instance_count) + ")");
    }

    static protected int instance_count() {
        return m_instance_count;
    }

    /**
     * Must run at most once, since it sets m_glView to null; after that postToGLThread drops
     * actions, and a second call would throw on the null view.
     */
    protected void doDestroy() {
        m_imm = null;
        getContentResolver().unregisterContentObserver(m_rotation_observer);
        m_glView.setVisibility(View.INVISIBLE);
        m_glView.onDestroy();
        m_glView = null;
        // Pending permission callbacks are discarded, so results that arrive later find no
        // callback and run nothing.
        m_permissions_callbacks.clear();
        LOG.nativeFlushLogFile();
        // Clearing the shared reference makes getInstance return null, so static helpers and UI
        // tasks already queued through safeRunOnUiThread do nothing.
        m_instance.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back always opens an exit confirmation and is consumed; only the positive button
        // finishes the activity, while cancelling or the negative button leaves it running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.INFO("Показываем диалог с запросом выхода из приложения");
            AlertDialog.Builder builder = new AlertDialog.Builder(SQActivity.this);
            builder.setTitle(R.string.exit_title);
            builder.setMessage(R.string.exit_text);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LOG.INFO("Приложение завершает свою работу");
                    SQActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Both volume keys are consumed for every action, so default key handling never sees them;
        // up acts on key release and down acts on key press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    adjustVolumeUp();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustVolumeDown();
                }
                return true;
            default: return super.dispatchKeyEvent(event);
        }
    }

    public static void adjustVolumeUp() {
        adjustVolume(1);
    }

    public static void adjustVolumeDown() {
        adjustVolume(-1);
    }

    private static void adjustVolume(int direction) {
        // Does nothing when no activity is live.
        SQActivity activity = getInstance();
        if (activity == null) {
            return;
        }
        final AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        final int STREAM = AudioManager.STREAM_MUSIC;
        // 10 steps over the whole volume range
        int vol = audio.getStreamVolume(STREAM) + direction * audio.getStreamMaxVolume(STREAM) / 10;
        // Integer arithmetic: with max 15 and current 7, up gives 7 + 15/10 = 8; down from 0 gives
        // 0 + (-15)/10 = -1, which is clamped to 0 here; a max below 10 gives a step of 0.
        vol = vol < 0 ? 0 : vol;
        // FLAG_SHOW_UI shows the system volume panel with the new level.
        audio.setStreamVolume(STREAM, vol, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image-pick request codes carry the camera and library results. Other codes and
        // non-OK results are ignored.
        if (requestCode == Config.IntentRequestCodes.IMAGEPICK_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                ImagePicker.onCamera();
            }
        } else if (requestCode == Config.IntentRequestCodes.IMAGEPICK_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                ImagePicker.onLibrary(data);
            }
        }
    }

    public boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the callback at once when the permission is already granted; otherwise stores it under
     * a fresh request code, which onRequestPermissionsResult looks up.
     */
    public void requestSinglePermission(String permission, Runnable callback) {
        if (hasPermission(permission)) {
            callback.run();
        } else {
            LOG.INFO("Запрос разрешения " + permission);
            int code = m_next_permission_request_code;
            m_next_permission_request_code++;
            m_permissions_callbacks.put(code, callback);
            ActivityCompat.requestPermissions(this, new String[]{ permission }, code);
        }
    }

    private HashMap<Integer, Runnable> m_permissions_callbacks = new HashMap<Integer, Runnable>();
    /**
     * Codes start at 0 and grow by one per request, so each pending callback gets its own key.
     */
    private int m_next_permission_request_code = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback is removed before any check, so a cancelled or denied request drops it for
        // good; it runs only if every result is a grant.
        Runnable callback = m_permissions_callbacks.remove(requestCode);
        // An empty result array means the request was interrupted before the user answered.
        if (grantResults.length < 1) {
            LOG.INFO("Получение разрешений отменено.");
            return;
        }
        boolean result = true;
        for (int i = 0; i < grantResults.length; ++i) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            LOG.INFO("Разрешение " + permissions[i] + (granted ? "" : " не") + " получено.");
            result &= granted;
        }
        if (result && callback != null) {
            callback.run();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LOG.WARN("Получено предупреждение о нехватке памяти: level " + String.valueOf(level));
    }

    /**
     * Syncs first if the manager is not initialized, then returns whatever the manager reports.
     */
    private String getOpenUDID() {
        if (!OpenUDID_manager.isInitialized()) {
            OpenUDID_manager.sync(this);
        }
        return OpenUDID_manager.getOpenUDID();
    }

    /**
     * Reposts itself on the main looper every 100 ms until OpenUDID sync finishes, then hands the
     * value to native code through safePostToGLThread, which drops it if no activity is live.
     */
    final Runnable m_openudid_get_func = new Runnable() {
        @Override
        public void run() {
            if (OpenUDID_manager.isInitialized()) {
                final String openudid = OpenUDID_manager.getOpenUDID();
                safePostToGLThread(new Runnable() {
                    public void run() {
                        nativeSetOpenUDID(openudid);
                    }
                });
            } else {
                LOG.WARN("OpenUDID не проинициализирован, пытаемся получить его позже.");
                (new Handler(getMainLooper())).postDelayed(m_openudid_get_func, 100);
            }
        }
    };

    /**
     * Keeps the app in landscape: with auto-rotate on (setting value 1) the sensor picks either
     * landscape; with it off, a current 270-degree rotation stays as reverse landscape and any
     * other rotation becomes normal landscape.
     */
    private void configureOrientation() {
        final ContentResolver resolver = getContentResolver();
        if (Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else {
            Display display = getWindowManager().getDefaultDisplay();
            if (display.getOrientation() == Surface.ROTATION_270)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    // Runs the action on the main thread only if the activity has not changed meanwhile
    public static void safeRunOnUiThread(final Runnable action) {
        // Captured before posting, so the task can tell whether the instance was replaced or torn
        // down in between.
        final WeakReference<SQActivity> old_activity = m_instance;
        SQActivity activity = old_activity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SQActivity activity = getInstance();
                // Fails once doDestroy has cleared the reference, or once a newer instance's
                // onCreate has replaced it.
                if (activity != null && activity == old_activity.get()) {
                    action.run();
                }
            }
        });
    }

    public void postToGLThread(final Runnable action) {
        // Silently drops the action when there is no view, which is the case after doDestroy.
        if (m_glView != null) {
            m_glView.queueEvent(action);
        }
    }

    public void postToGLThreadSync(final Runnable action) {
        if (m_glView != null) {
            m_glView.syncQueueEvent(action);
        }
    }

    /**
     * Static form for callers without an activity; does nothing when none is live.
     */
    public static void safePostToGLThread(final Runnable action) {
        SQActivity activity = getInstance();
        if (activity == null) {
            return;
        }
        activity.postToGLThread(action);
    }

    /**
     * The keyboard work moves to the UI thread and is skipped if the activity changed before it
     * runs.
     */
    public static void startTextInputFromNative(final String initial_text) {
        safeRunOnUiThread(new Runnable() {
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity != null) {
                    activity.startTextInput(initial_text);
                }
            }
        });
    }

    public static void stopTextInputFromNative() {
        safeRunOnUiThread(new Runnable() {
            public void run() {
                SQActivity activity = SQActivity.getInstance();
                if (activity != null) {
                    activity.stopTextInput();
                }
            }
        });
    }

    public void startTextInput(String initial_text) {
        // Set initial text and show keyboard
        m_glView.setInitialInputText(initial_text);
        m_imm.showSoftInput(m_glView, 0);
    }
    public void stopTextInput() {
        m_imm.hideSoftInputFromWindow(m_glView.getWindowToken(), 0);
    }

    public Uri getUri(File file) {
        // Below Jelly Bean a plain file URI is returned; otherwise a content URI comes from the
        // file provider under its authority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Uri.fromFile(file);
        } else {
            return SQFileProvider.getUriForFile(this, SQFileProvider.AUTHORITY, file);
        }
    }

    public void playClickSound() {
        // Do nothing here
    }

    /*
    * Методы вызываемые из нативной части
    * */
    private static void setExperimental() {
        // Ignored when no activity is live.
        SQActivity activity = getInstance();
        if (activity == null) {
            return;
        }
        activity.isExperimental = true;
    }

    /**
     * Each native lifecycle call except nativeOnCreate is queued to the GL thread; nativeOnCreate
     * runs directly on the UI thread in onCreate.
     */
    private native void nativeOnCreate();
    private native void nativeOnStart();
    private native void nativeOnResume();
    private native void nativeOnPause();
    private native void nativeOnStop();

    private native void nativeSetOsVersion(String androidVersion, String model, String serial, String mac, String manufacturer);
    private native void nativeSetIdentifiers(String odinmobile, String android_id);
    private native void nativeHandleUrl(String url);
    private native void nativeSetOpenUDID(String openudid);
}
