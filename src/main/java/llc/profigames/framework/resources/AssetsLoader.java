/*
 * Reads entries packaged in the application's assets through the AssetManager of
 * SQActivity.getInstance(). load returns a whole asset as bytes, exists checks that it can be
 * opened, extract copies it to a file path, and size reports its stored length. No method throws
 * IOException; each one logs the error or returns a fallback (null, false or 0), so callers must
 * check the result instead of catching.
 */
package llc.profigames.framework.resources;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.LOG;

public class AssetsLoader
{
    public static byte[] load(String resource_path)
    {
        byte[] ret = null;
        try
        {
            InputStream resourceInputStream = SQActivity.getInstance().getAssets().open(resource_path, AssetManager.ACCESS_BUFFER);

            byte buffer[] = new byte[4096];
            int bytes_read;

            // available() is only an estimate, so the capacity is its value or 4096, whichever is
            // larger: 100 gives 4096. The stream still grows past that as needed.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(resourceInputStream.available(), buffer.length));

            // read returns -1 only at end of stream, so every chunk up to the end is appended in
            // order.
            while((bytes_read = resourceInputStream.read(buffer)) >= 0)
            {
                baos.write(buffer, 0, bytes_read);
            }

            ret = baos.toByteArray();

            resourceInputStream.close();
        }
        catch (IOException exception)
        {
            // On failure null is returned, never a partly read asset.
            LOG.ERROR("Неудалось получить ресурс: " + resource_path + "; error: " + exception.toString());
        }

        return ret;
    }

    public static boolean exists(String resource_path)
    {
        try {
            SQActivity.getInstance().getAssets().open(resource_path, AssetManager.ACCESS_UNKNOWN).close();
            return true;
        } catch (IOException exception)
        {
            return false;
        }
    }

    public static boolean extract(String resource_path, String destination_path)
    {
        // try-with-resources closes both streams even on failure. Append false truncates an
        // existing destination, which may be left partly written when false is returned.
        try (InputStream resourceInputStream = SQActivity.getInstance().getAssets().open(resource_path, AssetManager.ACCESS_BUFFER);
             FileOutputStream fos = new FileOutputStream(destination_path, false))
        {
            byte buffer[] = new byte[4096];
            int read;

            while((read = resourceInputStream.read(buffer)) >= 0) {
                fos.write(buffer,0,read);
            }

            return true;
        }
        catch (IOException exception)
        {
            LOG.ERROR("Неудалось извлечь ресурс: " + resource_path + " в путь: " + destination_path + " Ошибка: " + exception.getMessage());
            return false;
        }
    }

    public static long size(String resource_path)
    {
        long result = 0;
        try
        {
            // openFd throws for assets stored compressed, so these and missing assets both report
            // 0, the same as an empty asset.
            AssetFileDescriptor   afd = SQActivity.getInstance().getAssets().openFd(resource_path);
            result = afd.getLength();
            afd.close();
        }
        catch(IOException exception)
        {

        }

        return result;
    }
}
