/*
 * Shows HTML privacy dialogs for native code and reports the user's choice through CallbackProxy
 * callback ids. Both methods build the dialog on the UI thread and, after show(), make links in
 * the message clickable. The accept dialog cannot be dismissed without pressing its button: Back
 * drops the callback and finishes the activity. The revoke dialog is cancelable and reports a
 * cancel through a second callback id.
 */
package llc.profigames.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.CallbackProxy;

public class PrivacyAgreementImpl
{
    /**
     * onButtonClickCallbackId must be registered with CallbackProxy; it is either run by the
     * button or dropped when Back closes the activity.
     */
    public static void showAgreementAccept(
            final String title,
            final String htmlMessage,
            final String buttonText,
            final int onButtonClickCallbackId)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null)
                {
                    //не ожидается, но на всякий случай
                    return;
                }

                // setCancelable(false) blocks Back and outside touches from closing the dialog,
                // leaving the key listener below as the only way out besides the button.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(htmlMessage))
                    .setCancelable(false)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The button also dismisses the dialog, so this callback fires at most
                            // once per dialog.
                            CallbackProxy.runCallback(onButtonClickCallbackId);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Back releases the pending callback and finishes the activity instead
                            // of closing the dialog. Returning true consumes the key; any other
                            // key is left to the dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                CallbackProxy.dropCallback(onButtonClickCallbackId);

                                Activity activity = SQActivity.getInstance();
                                if (activity != null)
                                {
                                    activity.finish();
                                }
                                return true;
                            }
                            return false;
                        }
                    })
                    .create();

                dialog.show();

                // Looked up only after show(), when the dialog's views have been built.
                // LinkMovementMethod makes links in the HTML message respond to taps.
                TextView messageView = dialog.findViewById(android.R.id.message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * Two callback ids: one runs when the button is pressed, the other when the dialog is
     * cancelled by Back or an outside touch.
     */
    public static void showAgreementRevoke(
            final String title,
            final String htmlMessage,
            final String buttonText,
            final int onButtonClickCallbackId,
            final int onCancelCallbackId)
    {
        SQActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null)
                {
                    //не ожидается, но на всякий случай
                    return;
                }

                // Unlike the accept dialog, this one may be cancelled, and a cancel is reported
                // rather than closing the activity.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(htmlMessage))
                    .setCancelable(true)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // A button press dismisses without cancelling, so onCancelCallbackId
                            // does not run on this path.
                            CallbackProxy.runCallback(onButtonClickCallbackId);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Runs for Back or a touch outside the dialog, both allowed by
                            // setCancelable(true).
                            CallbackProxy.runCallback(onCancelCallbackId);
                        }
                    })
                    .create();

                dialog.show();

                // As in showAgreementAccept, the message view exists only once the dialog is
                // shown.
                TextView messageView = dialog.findViewById(android.R.id.message);
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
