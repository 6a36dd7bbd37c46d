/*
 * Login dialog that hands the auth payload caught by the web view to native code as a UTF-8 string
 * through the stored callback id, and reports a cancel with an empty string.
 */
package llc.profigames.game.socialapi;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import llc.profigames.framework.utils.CallbackProxy;

class LocalLogin extends WebLoginDialog
{
	/**
	 * On a successful login, backed-up cookies whose URL contains either of these are left out
	 * when cookies are restored.
	 */
	private final static String[] m_domains = new String[] { "cards-site.example", "cards-portal.example" };
	private int m_callback_id;

	public LocalLogin(String login_url, int callback_id)
	{
		super(login_url);
		m_callback_id = callback_id;
	}

	@Override
	protected String[] domains() {
		return m_domains;
	}

	/**
	 * Always returns true, so on the HTTP 410 path WebLoginDialog then loads about:blank.
	 * on_success restores cookies and dismisses the dialog before that happens.
	 */
	@Override
	protected boolean check_auth(WebView view, byte[] command_data)
	{
        String data = new String(command_data, StandardCharsets.UTF_8);

        CallbackProxy.runCallback(m_callback_id,
        	data
        );

        on_success();
		return true;
	}

	@Override
	protected void on_cancel() {
		super.on_cancel();

		// an empty result reports the cancelled login
		CallbackProxy.runCallback(m_callback_id, "");
	}

	private static native String nativeAppId();
}
