/*
 * Native-facing entry points for the local web login. Each switches to the UI thread: one starts a
 * LocalLogin dialog for a URL and callback id, the other shows the server-error alert.
 */
package llc.profigames.game.socialapi;

import llc.profigames.framework.SQActivity;
import llc.profigames.pokerjet.R;

public class LocalImpl 
{
    public static void loginFromNative(
            final String oauth_url,
            final boolean use_saved_cookies,
            final int callback_id
    )
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                login(oauth_url, use_saved_cookies, callback_id);
            }
        });
    }

    private static void login(String oauth_url, boolean use_saved_cookies, int callback_id)
    {
        // A new dialog is made for each request. If use_saved_cookies is false, stored cookies are
        // backed up and cleared before the URL loads. The callback id later receives the auth
        // data, or an empty string on cancel.
        new LocalLogin(oauth_url, callback_id).login(use_saved_cookies);
    }


    public static void onErrorFromNative() {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AuthFailedDialog.show_error(R.string.auth_server_error);
            }
        });
    }
}
