/*
 * Game activity that relays Android lifecycle events, memory pressure, click sounds and gyroscope
 * rotation to native code. Native calls run on the GL thread via postToGLThread; only
 * nativeOnDestroy goes through m_glView.syncQueueEvent. Native code starts orientation tracking
 * through start_orientation_listening_from_native, which hops to the UI thread and registers the
 * gyroscope listener. m_selectedSensorType records the registered sensor type, 0 meaning none.
 * onPause unregisters the listener and resets it to 0, so native code must request tracking again
 * to get more readings.
 */
package llc.profigames.game;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.LOG;
import llc.profigames.framework.utils.SystemPropertiesWrapper;
import llc.profigames.game.chat.ChatDialog;

public class PokerActivity extends SQActivity
{
    /**
     * Works only when the framework's current instance is a PokerActivity, because of the cast.
     */
    public static PokerActivity getInstance()
    {
        return (PokerActivity) SQActivity.getInstance();
    }

    private SensorManager m_sensorManager = null;
    private ChatDialog m_chat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Captured here so the GL-thread runnable sees the instance count at creation time; native
        // code is told this is the first activity when instance_count() is below 2.
        final boolean firstActivity = instance_count() < 2;

        postToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnCreate(firstActivity);
            }
        });

        m_chat = new ChatDialog(this);
        m_chat.setOwnerActivity(this);

        // Kept for start_orientation_listening and onPause; it stays null when the service is
        // unavailable.
        m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        if (info != null)
        {
            // The high 16 bits hold the major version and the low 16 the minor: 0x30002 logs "3.2"
            // and 0x20000 logs "2.0".
            String glVersion = (info.reqGlEsVersion >> 16) + "." + (info.reqGlEsVersion & 0xFFFF);
            LOG.INFO("Поддерживаемая версия OpenGL: " + glVersion + " (0x" + Integer.toHexString(info.reqGlEsVersion) + ")");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                ClassLoader cl = getClassLoader();
                // The && short-circuits, so the second property is read only when the first is
                // false.
                if (!SystemPropertiesWrapper.getBoolean(cl, "media.stagefright.use-awesome", false) &&
                    !SystemPropertiesWrapper.getBoolean(cl,"persist.sys.media.use-awesome", false))
                {
                    //результат пока не используется
                }
            }
            catch (IllegalArgumentException e)
            {
                //ошибка вызова, продолжаем играть
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        if (m_sensorManager != null)
        {
            // A nonzero type means the listener is registered and must be removed before the
            // activity is paused.
            if (m_selectedSensorType != 0)
            {
                try
                {
                    m_sensorManager.unregisterListener(m_sensorEventListener);
                }
                catch(IllegalArgumentException e)
                {
                    LOG.ERROR("Не удалось дерегистрировать слушатель событий ориентации: " + e.toString());
                }

                // Reset even after a failed unregister so that start_orientation_listening can
                // register again later.
                m_selectedSensorType = 0;
            }
        }

        super.onPause();
    }

    @Override
    protected void doStop()
    {
        super.doStop();
    }

    @Override
    protected void doDestroy()
    {
        // Native teardown is queued on the GL view before the fields are cleared and the framework
        // finishes destroying.
        m_glView.syncQueueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                nativeOnDestroy ();
            }
        });

        m_chat = null;
        m_sensorManager = null;

        super.doDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public ChatDialog chatDialog()
    {
        return m_chat;
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // Only TRIM_MEMORY_RUNNING_CRITICAL (15) and higher levels reach native code: level 10
        // returns here, while level 20 (UI hidden) or a background level triggers
        // nativeOnLowMemory.
        if (level < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL )
        {
            return;
        }
        else
        {
            postToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnLowMemory();
                }
            });
        }
    }

    @Override
    public void playClickSound()
    {
        // The framework's own click handling runs first, then native code is asked to play its
        // sound on the GL thread.
        super.playClickSound();

        postToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativePlayClickSound();
            }
        });
    }

    /**
     * Shared between the sensor callback, start_orientation_listening and onPause; it is read and
     * written on the UI thread.
     */
    private int m_selectedSensorType = 0;
    private final SensorEventListener m_sensorEventListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.accuracy < 0)
            {
                //data is unreliable
                return;
            }

            // Readings from any sensor other than the one registered are ignored.
            if (event.sensor.getType() == m_selectedSensorType)
            {
                Display display = getWindowManager().getDefaultDisplay();
                final int orientation = display.getOrientation();
                // Axes are remapped by display rotation: ROTATION_0 gives x=v[1], y=v[0];
                // ROTATION_90 gives x=v[0], y=v[1]; ROTATION_180 gives x=-v[1], y=-v[0];
                // ROTATION_270 gives x=-v[0], y=-v[1]. z is passed unchanged.
                final boolean invertX = (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_180);
                final boolean invertY = (orientation == Surface.ROTATION_180 || orientation == Surface.ROTATION_0);
                final int xAxis = invertY ? 1 : 0;
                final int yAxis = invertY ? 0 : 1;
                final float x = invertX ? -event.values[xAxis] : event.values[xAxis];
                final float y = invertX ? -event.values[yAxis] : event.values[yAxis];
                final float z = event.values[2];

                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
                {
                    // The values are final copies, so the GL thread gets the values from this
                    // event.
                    postToGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            nativeSetRotation(x, y, z);
                        }
                    });
                }
            }
        }
    };

    void start_orientation_listening(boolean gyroscope_allowed)
    {
        if (m_sensorManager == null)
        {
            LOG.WARN("Использование ориентации устройства невозможно, m_sensorManager == null");
            return;
        }

        // Repeated requests while a listener is registered are ignored, and native code is not
        // notified again.
        if (m_selectedSensorType != 0)
        {
            LOG.WARN("Слушатель изменения ориентации уже зарегистрирован, тип: " + m_selectedSensorType);
            return;
        }

        final boolean gyroExists = m_sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).isEmpty() == false;
        LOG.WARN("Гироскоп устройства "+(gyroExists?"доступен":"не доступен"));

        boolean gyroUsed = false;

        if (gyroExists && gyroscope_allowed)
        {
            // SENSOR_DELAY_GAME delivery rate; the type is recorded only when registration reports
            // success.
            gyroUsed = m_sensorManager.registerListener(m_sensorEventListener, m_sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
            if (gyroUsed)
            {
                m_selectedSensorType = Sensor.TYPE_GYROSCOPE;
                LOG.INFO("Гироскоп устройства активирован");
            }
        }

        final boolean finalGyroUsed = gyroUsed;
        // Unless an earlier guard returned, native code always learns whether a gyroscope exists
        // and whether it is now in use, so it can fall back when either flag is false.
        postToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                nativeSetGyroscopeSensor(gyroExists, finalGyroUsed);
            }
        });
    }

    /**
     * Entry point for native code on any thread; the work moves to the UI thread, where sensor
     * registration and m_selectedSensorType are handled.
     */
    public static void start_orientation_listening_from_native(final boolean gyroscope_allowed)
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity activity = PokerActivity.getInstance();
                activity.start_orientation_listening(gyroscope_allowed);
            }
        });
    }

    /**
     * Implemented in native code and called through postToGLThread, except nativeOnDestroy, which
     * goes through syncQueueEvent.
     */
    native private void nativeOnCreate(boolean is_first_activity);
    native private void nativeOnDestroy();
    native private void nativePlayClickSound();
    native private void nativeOnLowMemory();
    native private void nativeSetRotation(float x, float y, float z);
    native private void nativeSetGyroscopeSensor(boolean exists, boolean used);
}
