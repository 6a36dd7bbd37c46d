package llc.profigames.game.socialapi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.LOG;
import llc.profigames.pokerjet.R;

abstract class WebLoginDialog extends Dialog
{
	private String   m_login_url;

	private LoginView m_loginview;
	
	protected LoginView loginview() { return m_loginview; }
	
	protected String loginUrl()		{ return m_login_url; }
	
	public WebLoginDialog(String login_url)
	{
		super(SQActivity.getInstance(), android.R.style.Theme_Translucent_NoTitleBar);
		
		m_login_url	   = login_url;
	
		m_loginview	   = new LoginView();
				
		setContentView(m_loginview);
		// A back press or cancel() routes here so the subclass gets on_cancel. The plain dismiss()
		// in on_success does not.
		this.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				on_cancel();
			}
		});

		loginview().setVerticalScrollBarEnabled(false);
	}

	/**
	 * The dialog is shown and cookies are backed up and cleared before the page loads, so the
	 * login page never sees the old cookies when use_saved_cookies is false.
	 */
	public void login(boolean use_saved_cookies)
	{
		show();
		if( !use_saved_cookies )
			m_loginview.clearCookies();

		m_loginview.loadUrl(loginUrl());
	}

	/**
	 * Restores backed-up cookies except those whose URLs match domains(), flushes them, then
	 * closes without firing on_cancel.
	 */
	protected void on_success()
	{
		m_loginview.restoreCookies(domains());
		CookieSyncManager.getInstance().sync();

		dismiss();
	}
	
	protected void on_cancel()
	{
        // A null domain list puts back every backed-up cookie.
        m_loginview.restoreCookies(null);
	}

	protected abstract String[] domains();

	protected abstract boolean check_auth(WebView view, byte[] command_data);
	
	/**
	 * Splits on & and then =. Pairs without a value are dropped, a repeated key keeps its last
	 * value, and text after a second = is lost. For example, "a=1&b&c=2=3" gives {a=1, c=2}. A
	 * null query gives an empty map.
	 */
	public final static HashMap<String,String> parse_query(String query)
	{
		HashMap<String,String> result = new HashMap<String,String>();
		if( query == null )
			return result;
	
		String[] pairs = query.split("&");
		for( int i=0;i<pairs.length;i++ )
		{
			String[] pair = pairs[i].split("=");
			if( pair.length >= 2 )
				result.put(pair[0], pair[1]);
		}
		
		return result;
	}

	class LoginView extends WebView
	{

		public LoginView()
		{
			super(SQActivity.getInstance());

			requestFocusFromTouch();
			setBackgroundColor(Color.WHITE);
			WebSettings s = getSettings();

			s.setJavaScriptEnabled(true);						
			// With no cache, each login load goes to the server.
			s.setCacheMode(WebSettings.LOAD_NO_CACHE);
			s.setBuiltInZoomControls(true);

			setWebViewClient(new LoginViewClient());
		}

		/**
		 * Prefix the login page navigates to when it hands back its result; such URLs are never
		 * loaded.
		 */
		final String noload = "http://no-load/";

		class LoginViewClient extends WebViewClient 
		{
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				String req = request.getUrl().toString();

				if( req.startsWith(noload) ) 
				{
					// the rest of the URL carries the auth data in Base64
					String data64 = req.substring(noload.length());
					
                    byte[] auth_data = Base64.decode(data64, Base64.DEFAULT);
					// Unlike the 410 path, the view is blanked whatever check_auth returns.
					check_auth(view, auth_data);
					LOG.INFO("AUTH OK: ");
                    view.loadUrl("about:blank");
				} else {
					// Every other URL loads in this same view. Returning true stops the default
					// handling from loading it a second time.
					view.loadUrl(req);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
	
				if( SQActivity.getInstance() == null )
					return;
	
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);

				// Only URLs that actually hold cookies are recorded, which gives clearCookies its
				// list of URLs to back up.
				if( cookie != null )
					saveUrlForCookie(url);
			
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
			{
				if( SQActivity.getInstance() == null )
					return;
				
				// Load errors ask the user. Cancel cancels the whole login dialog and so fires
				// on_cancel; Retry reloads the original login URL, not the failing one.
				AlertDialog alertDialog = new AlertDialog.Builder(SQActivity.getInstance())
					.setMessage(description)
				    .setCancelable(false)
				    .setNegativeButton(R.string.auth_cancel, new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int which) {
				        	WebLoginDialog.this.cancel();
				        }
				    })
				    .setPositiveButton(R.string.auth_retry, new DialogInterface.OnClickListener() {
				        @Override
						public void onClick(DialogInterface dialog, int which) {
				        	loadUrl(loginUrl());
				        }
				     }).create();
			
				alertDialog.show();
			}

			@Override
			public void onReceivedHttpError(
			        WebView view,
			        WebResourceRequest request,
                    WebResourceResponse errorResponse) {

				int statusCode = errorResponse.getStatusCode();
				
				// HTTP 410 carries the auth data in the response body
				if( statusCode == HttpURLConnection.HTTP_GONE ) 
				{
			
					// The body is read into a fixed 4096-byte buffer, so a longer body is cut at
					// 4096 bytes.
					byte data[] = new byte[4096];
					InputStream resp_data = errorResponse.getData();
					int total = 0, bytes_read;

					while(true) 
					{
						try {
						// Each read fills from total onward. A read of 0 loops again, a negative
						// count means end of stream, and a full buffer reaches the break.
						bytes_read = resp_data.read(data, total, data.length - total);

							if( bytes_read > 0 )
								total += bytes_read;
							else if( bytes_read < 0 )
								break;

							if( total < data.length )
								continue;
						
						}
						catch (Exception e)
						{
							String err = e.getLocalizedMessage();
							if( err == null )
								err = e.toString();

							LOG.ERROR("WEB_CONTENT exception: " + err);
							// A total of -1 marks a failed read, so check_auth is skipped below.
							total = -1;
						}
						break;
					}

					try {
						resp_data.close();
					}
					catch (Exception e) {}

					// A 410 response is always handled here and never passed to the default
					// handler, whether or not auth succeeded.
					if (total >= 0 && check_auth(view, Arrays.copyOf(data, total)))
						loadUrl("about:blank");
					return;
				}
                
                super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
			{
				if( SQActivity.getInstance().isExperimental )
					handler.proceed();
				else
					super.onReceivedSslError(view, handler, error);
			}
		}

		private void saveUrlForCookie(String url)
		{
			if( SQActivity.getInstance() == null )
				return;
			
			// Only the keys matter: each recorded URL is stored with an empty value in a
			// preferences file named after the package plus "cookies".
			SharedPreferences settings = SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName() + "cookies", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(url, "");
			editor.commit();
		}
		
		/**
		 * Filled by clearCookies and emptied by restoreCookies. A second clearCookies before a
		 * restore adds to it and overwrites entries for the same URL.
		 */
		private HashMap<String,String> m_cookies_backup = new HashMap<String,String>();
	
		public void clearCookies()
		{
			if( SQActivity.getInstance() == null )
				return;
			
			LOG.INFO("Очищаем cookies");

			SharedPreferences settings = SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName() + "cookies", Context.MODE_PRIVATE);

			Set<String> urls = settings.getAll().keySet();

			CookieManager cm = CookieManager.getInstance();
			for(final String url: urls) {
				String cookie = cm.getCookie(url);
		
				if( cookie != null )
					m_cookies_backup.put(url, cookie);
			}

			// Removes every cookie, including cookies of URLs that were never recorded and so were
			// not backed up.
			cm.removeAllCookie();
		}
	
		public void restoreCookies(String[] domains)
		{
			LOG.INFO("Восстанавливаем cookies " + (domains == null ? "полностью" : "частично"));
		
			CookieManager cookieManager = CookieManager.getInstance();

			for(final Map.Entry<String,String> cookie: m_cookies_backup.entrySet()) {
				if( domains != null ) {
					boolean found = false;
					for(String domain: domains)
						if( cookie.getKey().contains(domain) )
						{
							found = true;
							break;
						}
					
					if( found )
						continue;
				}

				// getCookie joins all of a URL's cookies with "; ", so the string is split back
				// into single pairs for setCookie. For example, "a=1; b=2" becomes two calls.
				for(String line: cookie.getValue().split("; ")) {
					cookieManager.setCookie(cookie.getKey(), line);
				}
			}
		
			// The backup is emptied after every restore, so a second restore puts nothing back.
			m_cookies_backup.clear();
			CookieSyncManager.getInstance().sync();
		}
	}
}
