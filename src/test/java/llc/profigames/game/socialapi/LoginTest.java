/*
 * Exercises the social login flow that LocalImpl drives from the native side. A login request
 * opens a dialog holding a WebView, and the tests call that WebView's client directly to stand in
 * for redirects, HTTP errors, page errors and SSL errors. Each test runs drain() before it checks
 * the dialogs or the last entry of calls, which records what reached native callback id 4. Two
 * sites are seeded with cookies, so the tests can show which cookies the login page sees and which
 * ones come back afterwards.
 */
package llc.profigames.game.socialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import llc.profigames.Engine;
import llc.profigames.pokerjet.R;

public class LoginTest extends Engine
{
    /**
     * The origin of the login page.
     */
    private static final String SITE = "https://cards-site.example/";
    /**
     * An unrelated origin whose cookie shows what the login hides while it runs and what it gives
     * back afterwards.
     */
    private static final String OTHER = "https://other.example/";

    /**
     * The dialog, WebView and client are set by login() and read by the tests that follow it.
     */
    private Dialog dialog;
    private WebView page;
    private WebViewClient client;

    /**
     * Launches the app, seeds the cookie preferences and one cookie per site, then asks LocalImpl
     * to open SITE + "oauth" with callback id 4.
     */
    private void login(boolean keep_cookies)
    {
        launch();
        SharedPreferences saved = activity.getSharedPreferences(activity.getPackageName() + "cookies", 0);
        saved.edit().putString(SITE, "").putString(OTHER, "").commit();
        CookieManager.getInstance().setCookie(SITE, "session=s1");
        CookieManager.getInstance().setCookie(OTHER, "id=o1");

        LocalImpl.loginFromNative(SITE + "oauth", keep_cookies, 4);
        // The dialog is only posted, so drain() must run before getLatestDialog() can find it.
        drain();
        dialog = ShadowDialog.getLatestDialog();
        // Expects the WebView to be the first child of the dialog's content frame; any other
        // layout makes this cast or lookup fail.
        page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(page).getWebViewClient();
    }

    /**
     * A main-frame, non-redirect GET with no headers, used as the request passed to the client's
     * callbacks.
     */
    private static WebResourceRequest request(String url)
    {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void authDataFromTheNoLoadUrlGoesToTheCallbackAndOnlyOtherCookiesComeBack()
    {
        login(false);
        assertEquals(SITE + "oauth", shadowOf(page).getLastLoadedUrl());
        // With keep_cookies false, the other site's cookie is hidden while the login page is open.
        assertNull(CookieManager.getInstance().getCookie(OTHER));

        String data = Base64.encodeToString("token=abc".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        client.shouldOverrideUrlLoading(page, request("http://no-load/" + data));
        drain();
        assertEquals("callback 4 token=abc", calls.get(calls.size() - 1));
        assertFalse(dialog.isShowing());
        assertEquals("id=o1", CookieManager.getInstance().getCookie(OTHER));
        // After a successful login, only the other site's cookie is put back; the login site's
        // cookie stays cleared.
        assertNull(CookieManager.getInstance().getCookie(SITE));
    }

    @Test
    public void aGoneResponsesBodyIsTheAuthData()
    {
        login(true);
        // With keep_cookies true, the login site's session cookie stays visible during the login.
        assertEquals("session=s1", CookieManager.getInstance().getCookie(SITE));
        // A 410 response carries the auth data in its body rather than in a redirect URL.
        client.onReceivedHttpError(page, request(SITE + "oauth"), new WebResourceResponse("text/plain", "UTF-8", 410, "Gone",
                null, new ByteArrayInputStream("token=xyz".getBytes(StandardCharsets.UTF_8))));
        drain();
        assertEquals("callback 4 token=xyz", calls.get(calls.size() - 1));
    }

    @Test
    public void cancelHandsAnEmptyResultAndRestoresAllCookies()
    {
        login(false);
        dialog.cancel();
        drain();
        // A cancel sends empty data, which is why the expected string ends in a space after the
        // id.
        assertEquals("callback 4 ", calls.get(calls.size() - 1));
        assertEquals("session=s1", CookieManager.getInstance().getCookie(SITE));
        assertEquals("id=o1", CookieManager.getInstance().getCookie(OTHER));
    }

    @Test
    public void aPageErrorOffersRetryOrCancel()
    {
        login(true);
        // Loading OTHER first shows that retry goes back to the oauth URL and not to the page that
        // failed.
        page.loadUrl(OTHER);
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "No host", OTHER);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No host", shadowOf(question).getMessage().toString());
        assertEquals(activity.getString(R.string.auth_retry), question.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals(SITE + "oauth", shadowOf(page).getLastLoadedUrl());
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "No host", SITE + "oauth");
        // The negative button ends the login the same way as cancelling the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertEquals("callback 4 ", calls.get(calls.size() - 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sslErrorsPassOnlyInExperimentalMode()
    {
        login(true);
        // A one-element array, so that the anonymous handler can record which method was called.
        String[] answer = { "" };
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        };
        // A null SslError is enough here, because the outcome changes only with
        // activity.isExperimental.
        client.onReceivedSslError(page, handler, null);
        assertEquals("cancel", answer[0]);
        activity.isExperimental = true;
        client.onReceivedSslError(page, handler, null);
        assertEquals("proceed", answer[0]);
    }

    @Test
    public void aServerErrorShowsTheAuthFailedDialog()
    {
        launch();
        // Called without an open login, a server error still shows the auth-failed alert.
        LocalImpl.onErrorFromNative();
        drain();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_auth_failed), shadowOf(failed).getTitle().toString());
        assertEquals(activity.getString(R.string.auth_server_error), shadowOf(failed).getMessage().toString());
        assertTrue(failed.isShowing());
    }
}
