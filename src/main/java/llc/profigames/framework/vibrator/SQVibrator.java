/*
 * Wraps the system Vibrator service for pulse trains, raw patterns and cancelling. Every method
 * first checks that the service was obtained, and does nothing or reports unavailable if it was
 * not.
 */
package llc.profigames.framework.vibrator;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Method;

import llc.profigames.framework.SQActivity;

public class SQVibrator
{
    final static long VIBRATE_TIME = 250;
    final static long VIBRATE_INTERVAL = 250;

    /**
     * Fetched once, when the object is created, so SQActivity.getInstance() must already be set by
     * then.
     */
    private Vibrator m_vibrator = (Vibrator) SQActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);

    public boolean isAvailable()
    {
        if (m_vibrator == null)
        {
            return false;
        }

        Method hasVibratorMethod = null;
        try
        {
            hasVibratorMethod = m_vibrator.getClass().getMethod("hasVibrator");
        }
        catch (NoSuchMethodException e)
        {
        }

        // When the Vibrator class has no hasVibrator method, vibration is assumed to work.
        if (hasVibratorMethod == null)
        {
            return true;
        }

        try
        {
            return (boolean) hasVibratorMethod.invoke(m_vibrator);
        }
        catch (Exception e)
        {
            // An invocation failure also counts as available, so only a missing service makes this
            // false.
            return true;
        }
    }

    public void vibrate(int time)
    {
        if (m_vibrator == null)
        {
            return;
        }

        // Android treats even slots as pauses and odd slots as vibration, and both constants are
        // 250. For time = 3 the array holds six 250s: three 250 ms pulses, each after a 250 ms
        // pause, 1.5 s in total.
        long[] pattern = new long[time * 2];
        for (int i=0; i<time; i++)
        {
            pattern[i*2] = VIBRATE_TIME;
            pattern[i*2+1] = VIBRATE_INTERVAL;
        }

        // A repeat index of -1 plays the pattern once.
        m_vibrator.vibrate(pattern, -1);
    }

    public void vibrate_pattern(long[] pattern)
    {
        if (m_vibrator == null)
        {
            return;
        }

        // The caller's array is passed as is, with the same pause/vibrate alternation, and plays
        // once.
        m_vibrator.vibrate(pattern, -1);
    }

    public void cancelVibrate()
    {
        if (m_vibrator == null)
        {
            return;
        }

        m_vibrator.cancel();
    }
}
