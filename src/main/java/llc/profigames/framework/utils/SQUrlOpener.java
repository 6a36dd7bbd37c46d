/*
 * Hands URLs to the UI thread, either as an ACTION_VIEW intent for whichever app handles the link
 * or inside a WebViewDialog. Each entry point only posts a runnable through
 * SQActivity.safeRunOnUiThread and returns, so the page or app opens later. A failed launch is
 * only logged.
 */
package llc.profigames.framework.utils;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.network.MultipartFieldSimple;

public class SQUrlOpener
{
    public static boolean open(final String url)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // startActivity throws when no app can handle the URI; the exception is caught and
                // logged so it does not escape the UI-thread runnable.
                try
                {
                    SQActivity activity = SQActivity.getInstance();
                    activity.startActivity( intent );
                }
                catch(Exception e)
                {
                    LOG.ERROR("Ошибка при попытке открытия AndroidMarket: " + e.toString());
                }
            }
        });

        // True is returned as soon as the runnable is posted, so it does not tell whether an app
        // was found or the start succeeded.
        return true;
    }

    public static void openInDialog(final String url)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                WebViewDialog dialog = new WebViewDialog();
                // The dialog is shown first and the page load starts afterwards, both on the UI
                // thread where the dialog was built.
                dialog.show();
                dialog.load(url);
            }
        });
    }

    public static void openInDialog(final String url, final MultipartFieldSimple[] headers)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Headers are copied in array order, so a repeated key keeps the value of its last
                // occurrence.
                Map<String, String> map = new HashMap<>();
                for (MultipartFieldSimple header : headers)
                {
                    map.put(header.key, header.value);
                }

                WebViewDialog dialog = new WebViewDialog();
                dialog.show();
                dialog.loadWithHeaders(url, map);
            }
        });
    }
}
