// Stand-in for the outside ODIN library, which no registry serves: ODIN-1 is the SHA-1 of
// ANDROID_ID, in lower-case hex.
package org.odinmobile.android;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives null, not a hash, when ANDROID_ID is unset or SHA-1 is unavailable.
 */
public class ODIN
{
    public static String getODIN1(Context context)
    {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null)
        {
            return null;
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(android_id.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }
}
