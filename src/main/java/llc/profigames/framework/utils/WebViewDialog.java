/*
 * Full-screen dialog wrapping a WebView, with a close button and a title label filled from each
 * finished page. http and https links load in place. Other schemes are handed to an app that can
 * open them, or for intent: links to the browser_fallback_url extra or a market details page. The
 * constructor reads SQActivity.getInstance() and creates views, so SQUrlOpener builds the dialog
 * on the UI thread and then calls load or loadWithHeaders.
 */
package llc.profigames.framework.utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.Map;

import llc.profigames.framework.R;
import llc.profigames.framework.SQActivity;

public class WebViewDialog extends Dialog
{
    private WebView m_webview;
    private TextView m_title;

    /**
     * The activity instance must already exist, because it is the dialog's context.
     */
    public WebViewDialog()
    {
        super(SQActivity.getInstance(), android.R.style.Theme_Black_NoTitleBar);

        setContentView(R.layout.web_dialog_layout);

        Button button_close = findViewById(R.id.web_dialog_close);
        button_close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // cancel() rather than dismiss(), so any cancel listener would also run.
                cancel();
            }
        });

        m_title = findViewById(R.id.web_dialog_title);
        m_webview = findViewById(R.id.web_dialog_webview);

        // Cookies, DOM storage, JavaScript and file and content access are enabled so that
        // ordinary web pages and local files can render inside the dialog.
        CookieManager.getInstance().setAcceptCookie(true);
        m_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        m_webview.getSettings().setDomStorageEnabled(true);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.getSettings().setAllowFileAccess(true);
        m_webview.getSettings().setAllowFileAccessFromFileURLs(true);
        m_webview.getSettings().setAllowContentAccess(true);
        m_webview.getSettings().setBuiltInZoomControls(true);
        m_webview.setVerticalScrollBarEnabled(false);
        m_webview.setWebViewClient(new WebViewDialogClient());
        m_webview.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onCloseWindow(WebView w)
            {
                // Runs when page script closes its own window, and closes the dialog with it.
                dismiss();
            }
        });
    }

    public void load(String url)
    {
        m_webview.loadUrl(url);
    }

    public void loadWithHeaders(String url, Map<String, String> headers)
    {
        m_webview.loadUrl(url, headers);
    }

    /**
     * Routes navigation: the WebView itself only ever loads http and https URLs, because every
     * branch returns true, so other schemes never reach it.
     */
    class WebViewDialogClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The prefix check also catches https, and the page is loaded into the same view
            // instead of a browser.
            if (url.startsWith("http"))
            {
                view.loadUrl(url);
                return true;
            }

            Uri uri = Uri.parse(url);
            final PackageManager packageManager = SQActivity.getInstance().getPackageManager();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Any installed app that can VIEW the URI wins first, for example a mailto: or tel:
            // link.
            if (intent.resolveActivity(packageManager) != null)
            {
                SQActivity.getInstance().startActivity(intent);
                return true;
            }

            if (url.startsWith("intent:"))
            {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector and requiring BROWSABLE lets only
                    // browsable activities resolve the link, not the explicit component the link
                    // names.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_ALL) != null)
                    {
                        SQActivity.getInstance().startActivity(intent);
                        return true;
                    }

                    // With no resolvable app, the fallback URL carried in the intent is loaded in
                    // the dialog instead.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null)
                    {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }

                    // Last resort is the store page for the intent's package, which opens only if
                    // an app handles market: links. The link is consumed either way.
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    if (intent.resolveActivity(packageManager) != null)
                    {
                        SQActivity.getInstance().startActivity(intent);
                    }
                    return true;

                } catch (URISyntaxException e) {}
            }

            // A malformed intent: URI or an unhandled scheme ends here and the navigation is
            // dropped silently.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The dialog title follows the title of each page that finishes loading.
            m_title.setText(view.getTitle());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Leaves the SSL error to WebViewClient's default handling.
            super.onReceivedSslError(view, handler, error);
        }
    }
}
