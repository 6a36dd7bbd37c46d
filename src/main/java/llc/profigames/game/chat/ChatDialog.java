/*
 * Chat window whose traffic runs both ways between the UI thread and native code. Native code
 * calls the static FromNative methods; each runs on the UI thread and acts on the dialog held by
 * the current PokerActivity. User actions go the other way, by posting native calls to the GL
 * thread. Showing the dialog raises the soft keyboard and reports the open, and any dismissal,
 * cancel included, reports the close. sendChatMessage carries a flag telling native code whether
 * the chat is also being hidden: false for the Send button, true for Enter, which closes the
 * dialog too.
 */
package llc.profigames.game.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import llc.profigames.framework.SQActivity;
import llc.profigames.game.PokerActivity;
import llc.profigames.pokerjet.R;

public class ChatDialog extends Dialog implements View.OnClickListener, View.OnKeyListener {

    private EditText edit_message;
    private TextView text_chat;
    private ScrollView scroll_view;
    private Button   button_send;
    private Button   button_close;

    public ChatDialog(Context context)
    {
        // The layout must be set before the findViewById lookups below, otherwise they find no
        // views.
        super(context, R.style.chat_dialog_style);
        setContentView(R.layout.chat_dialog_layout);

        setTitle(R.string.chat_title);

        this.button_send = findViewById(R.id.chat_button_send);
        button_send.setOnClickListener(this);

        this.button_close = findViewById(R.id.chat_button_close);
        button_close.setOnClickListener(this);

        this.edit_message = findViewById(R.id.chat_edit_message);
        this.edit_message.setOnKeyListener(this);

        this.text_chat = findViewById(R.id.chat_text);
        this.scroll_view = findViewById(R.id.chat_scroll_view);

        // On show, the keyboard is raised for the message field and native code is told on the GL
        // thread that the chat opened.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                InputMethodManager input_manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                input_manager.showSoftInput(edit_message, 0);

                SQActivity.safePostToGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        nativeOnChatOpen();
                    }
                });
            }
        });

        // cancel() also ends in dismissal, so both the Close button and the Enter key reach
        // nativeOnChatClose through this listener.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SQActivity.safePostToGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        nativeOnChatClose();
                    }
                });
            }
        });
    }

    /**
     * Each call adds one line, since a newline is appended. The scroll is posted so that it runs
     * after the TextView has been laid out with the new text; scrolling at once could stop short
     * of the last line.
     */
    public void appendText(String value)
    {
        text_chat.append(value + "\n");

        // scroll down
        scroll_view.post(new Runnable() {
            @Override
            public void run()
            {
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void clear() {
        text_chat.setText("");
    }

    /**
     * Called from native code through resetSendButtonTextFromNative on the UI thread.
     */
    public void resetSendButtonText()
    {
        button_send.setText(R.string.chat_send);
    }

    private native void nativeOnChatOpen();
    private native void nativeOnChatClose();

    @Override
    public void onClick(View v)
    {
        SQActivity.getInstance().playClickSound();
        if(v == button_send)
        {
            String message = edit_message.getText().toString();
            // Empty text sends nothing and leaves the dialog open.
            if(message.length() == 0)   return;

            // hide_chat is false because the Send button leaves the dialog open. The field is
            // cleared only after the send has been queued.
            sendChatMessage(edit_message.getText().toString(), false);

            edit_message.setText("");
        }
        else
        if(v == button_close)
        {
            // The keyboard is hidden using the field's window token before cancel(), while that
            // window still exists.
            InputMethodManager input_manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            input_manager.hideSoftInputFromWindow(edit_message.getWindowToken(), 0);

            cancel();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Enter sends any non-empty text and then always closes the chat. With empty text it only
        // closes.
        if( v == edit_message && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            if(edit_message.getText().toString().length() != 0)
            {
                // hide_chat is true because this path cancels the dialog just below.
                sendChatMessage(edit_message.getText().toString(), true);
                edit_message.setText("");
            }

            InputMethodManager input_manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            input_manager.hideSoftInputFromWindow(edit_message.getWindowToken(), 0);

            cancel();
            return true;
        }
        // Other keys fall through to normal editing.
        return false;
    }

    /**
     * The text and flag are captured in a Runnable and posted to the GL thread, the same thread
     * that gets the open and close notifications.
     */
    private void sendChatMessage(final String text, final boolean hide_chat)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run()
            {
                nativeSendChatMessage(text, hide_chat);
            }
        });
    }

    private native void nativeSendChatMessage(String value, boolean hide_chat);


    /**
     * Each FromNative entry point below follows one pattern: switch to the UI thread, look up the
     * current PokerActivity, and do nothing when there is none.
     */
    public static void showChatDialogFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerActivity active_activity = PokerActivity.getInstance();
                if (null != active_activity) {
                    active_activity.chatDialog().show();
                }
            }
        });
    }

    public static void hideChatDialogFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerActivity active_activity = PokerActivity.getInstance();
                if (null != active_activity) {
                    // cancel() runs the dismiss listener, so native code also receives the close
                    // notification for a hide it requested.
                    active_activity.chatDialog().cancel();
                }
            }
        });
    }

    /**
     * Each call becomes one line in the chat, because appendText adds the newline.
     */
    public static void appendChatMessageFromNative(final String value)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerActivity active_activity = PokerActivity.getInstance();
                if (null != active_activity) {
                    active_activity.chatDialog().appendText(value);
                }
            }
        });

    }

    public static void clearChatFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerActivity active_activity = PokerActivity.getInstance();
                if (null != active_activity) {
                    active_activity.chatDialog().clear();
                }
            }
        });
    }

    public static void resetSendButtonTextFromNative()
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerActivity active_activity = PokerActivity.getInstance();
                if (null != active_activity) {
                    active_activity.chatDialog().resetSendButtonText();
                }
            }
        });
    }

}
