/*
 * Picks a writable directory path that always ends in a slash. On mounted external storage it uses
 * the app's folder under Android/data, creating it if absent; otherwise it uses the app's internal
 * files directory.
 */
package llc.profigames.framework.resources;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.LOG;

public class FileSystem
{
    public static String getStoragePath()
    {
        SQActivity activity = SQActivity.getInstance();
        if(activity == null)
        {
            LOG.FATAL("SQActivity не существует!");
            // Without an activity the result is an empty string, not a path.
            return "";
        }

        return getStoragePath(activity.getApplicationContext());
    }

    public static String getStoragePath(Context context)
    {
        // The return value is ignored; the call creates the app's external files directory when
        // storage allows.
        context.getExternalFilesDir(null);
        String state = Environment.getExternalStorageState();
        String result = "";
        boolean had_external_storage = false;

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // For package com.example.game on storage at /storage/emulated/0 this gives
            // /storage/emulated/0/Android/data/com.example.game/.
            String framework_data_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
            framework_data_dir += context.getPackageName();
            framework_data_dir += "/";
            result = framework_data_dir;

            File external_storage_dir = new File(result);
            if(external_storage_dir.isDirectory())
            {
                had_external_storage = true;
            }
            else
            {
                if(external_storage_dir.mkdirs())
                {
                    had_external_storage = true;
                }
            }
        }

        // Reached when storage is not mounted, or when the folder could neither be found nor made.
        if(!had_external_storage)
        {
            result = context.getFilesDir().getAbsolutePath();
            if(!result.endsWith("/")) {
                result += "/";
            }
        }

        return result;
    }
}
