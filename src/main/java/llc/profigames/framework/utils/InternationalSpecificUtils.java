/*
 * Finds the Class of the activity that the package manager launches for this app, through the
 * package's launch intent, and returns null when that class cannot be loaded by name.
 */
package llc.profigames.framework.utils;

import android.content.Context;
import android.content.Intent;

public class InternationalSpecificUtils
{
    @SuppressWarnings("all")
    public static Class<?> getMainActivityClass(final Context context)
    {
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();

        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            return null;
        }
    }
}
