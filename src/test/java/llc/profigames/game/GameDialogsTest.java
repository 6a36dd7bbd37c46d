/*
 * Tests the game dialogs the engine opens and how user actions in them flow back as engine calls.
 * These are the chat window (show, append, clear, reset send and hide, plus sending by button or
 * Enter), the change-name dialog, and the privacy agreement accept and revoke dialogs. Callback
 * ids passed in are checked against the "callback" and "drop" entries in the engine call log.
 */
package llc.profigames.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import llc.profigames.Engine;
import llc.profigames.game.changename.ChangeNameDialog;
import llc.profigames.game.chat.ChatDialog;
import llc.profigames.pokerjet.R;

public class GameDialogsTest extends Engine
{
    @Test
    public void theEngineShowsFillsClearsAndHidesTheChat()
    {
        launch();
        ChatDialog.showChatDialogFromNative();
        // Each appended message ends with a newline, which is why the expected text ends with
        // "\n".
        ChatDialog.appendChatMessageFromNative("Ann: hi");
        ChatDialog.appendChatMessageFromNative("Bob: hello");
        drain();
        ChatDialog chat = activity.chatDialog();
        assertTrue(chat.isShowing());
        TextView text = chat.findViewById(R.id.chat_text);
        assertEquals("Ann: hi\nBob: hello\n", text.getText().toString());

        Button send = chat.findViewById(R.id.chat_button_send);
        // The label is changed first so the reset below can be seen.
        send.setText("...");
        ChatDialog.resetSendButtonTextFromNative();
        ChatDialog.clearChatFromNative();
        ChatDialog.hideChatDialogFromNative();
        drain();
        assertEquals(activity.getString(R.string.chat_send), send.getText().toString());
        assertEquals("", text.getText().toString());
        assertFalse(chat.isShowing());
        // Showing and hiding each send exactly one notification, opening first.
        assertEquals(Arrays.asList("nativeOnChatOpen", "nativeOnChatClose"), calls.subList(calls.indexOf("nativeOnChatOpen"), calls.size()));
    }

    @Test
    public void sendSendsANonEmptyMessageEnterAlsoHidesAndCloseHides()
    {
        launch();
        ChatDialog.showChatDialogFromNative();
        drain();
        ChatDialog chat = activity.chatDialog();
        EditText message = chat.findViewById(R.id.chat_edit_message);
        Button send = chat.findViewById(R.id.chat_button_send);
        // A click with an empty field sends nothing; only two send calls are expected below.
        send.performClick();
        message.setText("all in");
        // Send keeps the chat open, clears the field and reports false as the last argument.
        send.performClick();
        drain();
        assertTrue(chat.isShowing());
        assertEquals("", message.getText().toString());
        message.setText("fold");
        // Enter sends with true and hides the chat.
        message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        drain();
        assertFalse(chat.isShowing());
        assertEquals(Arrays.asList("nativeSendChatMessage all in false", "nativeSendChatMessage fold true"),
                calls.stream().filter(c -> c.startsWith("nativeSendChatMessage")).toList());

        ChatDialog.showChatDialogFromNative();
        drain();
        chat.findViewById(R.id.chat_button_close).performClick();
        assertFalse(chat.isShowing());
    }

    @Test
    public void theNewNameGoesToTheCallbackOnOkOrEnterAndNothingOnCancel()
    {
        launch();
        // The current name comes in as UTF-8 bytes, and 5 is the id the new name is sent back
        // with.
        ChangeNameDialog.showFromNative("Жора".getBytes(StandardCharsets.UTF_8), 5);
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.change_name_dialog_title), shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is the EditText holding the name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Жора", name.getText().toString());
        name.setText("Вася");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();

        ChangeNameDialog.showFromNative("Вася".getBytes(StandardCharsets.UTF_8), 6);
        drain();
        // Cancel on id 6 sends nothing; only ids 5 and 7 appear in the log below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ChangeNameDialog.showFromNative("Вася".getBytes(StandardCharsets.UTF_8), 7);
        drain();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        drain();
        assertEquals(Arrays.asList("callback 5 Вася", "callback 7 Вася"), calls.stream().filter(c -> c.startsWith("callback")).toList());
    }

    @Test
    public void theAcceptedAgreementRunsItsCallbackAndBackFinishes()
    {
        launch();
        PrivacyAgreementImpl.showAgreementAccept("Privacy", "<b>Read</b> this", "Accept", 11);
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The accept dialog cannot be cancelled, so the only ways out are accepting or Back.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(calls.contains("callback 11"));

        PrivacyAgreementImpl.showAgreementAccept("Privacy", "<b>Read</b> this", "Accept", 12);
        drain();
        // Back reports "drop" with the dialog's id and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drain();
        assertTrue(calls.contains("drop 12"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRevokeDialogRunsItsCallbackOrTheCancelCallback()
    {
        launch();
        // 21 runs on the revoke button and 22 on cancel, so the second dialog, cancelled, must
        // report 24.
        PrivacyAgreementImpl.showAgreementRevoke("Privacy", "Revoke?", "Revoke", 21, 22);
        drain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PrivacyAgreementImpl.showAgreementRevoke("Privacy", "Revoke?", "Revoke", 23, 24);
        drain();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        drain();
        assertEquals(Arrays.asList("callback 21", "callback 24"), calls.stream().filter(c -> c.startsWith("callback")).toList());
    }
}
