package llc.profigames.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import llc.profigames.Engine;
import llc.profigames.framework.R;
import llc.profigames.framework.network.MultipartFieldSimple;

public class DialogsTest extends Engine
{
    private AlertDialog show(String positive, String negative)
    {
        // Id 1 goes with no button, 2 with the positive text and 3 with the negative text.
        NativeTextDialog.showDialogFromNative("Caption", "Text", 1, positive, 2, negative, 3);
        drain();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachButtonOfTheTextDialogRunsItsCallbackAndNegativeAlsoCancels()
    {
        launch();
        AlertDialog dialog = show("OK", "Back");
        assertEquals("Caption", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        // The log is cut at callback 2, so the positive button must run only its own callback and
        // nothing after it.
        assertEquals(Collections.singletonList("callback 2"), calls.subList(calls.indexOf("callback 2"), calls.size()));

        // The log is cleared, so the next check covers only the negative click.
        calls.clear();
        show("OK", "Back").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        // The negative button runs its callback 3 and then cancels the dialog, which runs callback
        // 1.
        assertEquals(Arrays.asList("callback 3", "callback 1"), calls);
    }

    @Test
    public void anEmptyButtonTextLeavesThatButtonOut()
    {
        launch();
        AlertDialog dialog = show("", "Back");
        // An empty positive text hides that button while the negative one stays visible.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void urlsOpenInTheBrowserOrInTheWebDialog() throws Exception
    {
        launch();
        SQUrlOpener.open("https://cards.example/rules");
        drain();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://cards.example/rules"), browser.getData());

        // Each MultipartFieldSimple pair becomes an extra HTTP header on the WebView's load.
        SQUrlOpener.openInDialog("https://cards.example/news", new MultipartFieldSimple[] { new MultipartFieldSimple("X-Token", "t1") });
        drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_dialog_webview);
        assertEquals("https://cards.example/news", shadowOf(page).getLastLoadedUrl());
        assertEquals("t1", shadowOf(page).getLastAdditionalHttpHeaders().get("X-Token"));
        // The finished-page callback is invoked by hand, so the title view must show the WebView's
        // title.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://cards.example/news");
        assertEquals(page.getTitle(), ((TextView) dialog.findViewById(R.id.web_dialog_title)).getText().toString());

        dialog.findViewById(R.id.web_dialog_close).performClick();
        assertFalse(dialog.isShowing());

        // The overload without headers must still load the URL and show a new dialog.
        SQUrlOpener.openInDialog("https://cards.example/help");
        drain();
        page = ShadowDialog.getLatestDialog().findViewById(R.id.web_dialog_webview);
        assertEquals("https://cards.example/help", shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ComponentName app = new ComponentName("com.example.cards", "com.example.cards.Table");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("cards");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, links);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=cards;package=com.example.cards;end");
        // The started intent keeps the BROWSABLE category.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
