/*
 * Reads a boolean Android system property by calling android.os.SystemProperties.getBoolean
 * through reflection, and turns every failure, including a null result, into
 * IllegalArgumentException.
 */
package llc.profigames.framework.utils;

import java.lang.reflect.Method;

public class SystemPropertiesWrapper
{
    public static boolean getBoolean(final ClassLoader cl, String name, boolean defvalue) throws IllegalArgumentException
    {
        Boolean value = defvalue;

        try
        {
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            // The method is static, so the class object passed to invoke as receiver is ignored,
            // and defvalue is forwarded as the fallback for an unset property.
            Method getBoolean = SystemProperties.getMethod("getBoolean", new Class<?>[]{String.class, boolean.class});
            value = (Boolean) getBoolean.invoke(SystemProperties, name, defvalue);
        }
        catch(Exception e)
        {
            LOG.ERROR("Ошибка вызвоа SystemProperties.getBoolean: " + e.toString());
            throw new IllegalArgumentException(e.toString());
        }

        // A null result is treated like a reflection failure, so callers need to catch only
        // IllegalArgumentException.
        if (value == null)
        {
            LOG.ERROR("Ошибка вызвоа SystemProperties.getBoolean, метод вернут null.");
            throw new IllegalArgumentException("null");
        }

        return value;
    }
}
