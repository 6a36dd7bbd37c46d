/*
 * Locale helpers for native code: one applies a language to the app's resources on the UI thread,
 * the other lists the device's preferred locales as strings.
 */
package llc.profigames.game;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import llc.profigames.framework.SQActivity;

public class PokerLocalizationImpl
{
    /**
     * Returns at once; the change is applied later on the UI thread and skipped if no activity
     * exists then.
     */
    public static void set_native_locale(final String locale_str)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null)
                {
                    return;
                }

                Resources resources = activity.getBaseContext().getResources();
                Configuration config = resources.getConfiguration();

                // The single-argument constructor takes the whole string as the language part, so
                // a plain language code such as "ru" fits it.
                Locale locale = new Locale(locale_str);
                // Below API 17 the public locale field is assigned directly; later versions use
                // setLocale.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    config.locale = locale;
                }
                else
                {
                    config.setLocale(locale);
                }

                // Pushes the changed configuration into the base context's resources, so later
                // resource lookups resolve in the new language.
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        });
    }

    static public String[] getDeviceLocales()
    {
        // Before API 24 only the single default locale is available, giving a one-element array
        // such as {"en_US"}.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            String v = Locale.getDefault().toString();
            return new String[]{v};
        }
        else
        {
            // From API 24 the user's whole preference list is returned in priority order, e.g.
            // {"de_DE", "en_US"}.
            LocaleList l = LocaleList.getDefault();
            String[] res = new String[l.size()];
            for (int i=0; i<res.length; i++)
            {
                res[i] = l.get(i).toString();
            }

            return res;
        }
    }
}
