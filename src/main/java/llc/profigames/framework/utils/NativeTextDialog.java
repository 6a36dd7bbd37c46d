/*
 * Shows a native alert dialog when native code asks for one, and reports the user's choice back
 * through CallbackProxy by callback id. showDialogFromNative moves the work onto the UI thread,
 * where showDialog builds the dialog on the current SQActivity. The cancel, positive and negative
 * actions each run their own id, and each button appears only when its text is non-empty.
 */
package llc.profigames.framework.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import llc.profigames.framework.SQActivity;

class NativeTextDialog
{
    private static void showDialog(final String caption,
            final String text,
            final int onCancelCallbackId,
            final String positiveButtonText,
            final int onPositiveCallbackId,
            final String negativeButtonText,
            final int onNegativeCallbackId)

    {
        final SQActivity activity = SQActivity.getInstance();
        // Without an activity no dialog is shown, and no callback ever runs for these ids.
        if(activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(caption);
        builder.setMessage(text);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                CallbackProxy.runCallback(onCancelCallbackId);
            }
        });

        // Both button texts must be non-null, since length() is called on them.
        if(positiveButtonText.length() != 0)
        {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CallbackProxy.runCallback(onPositiveCallbackId);
                    dialog.dismiss();
                }
            });
        }

        if(negativeButtonText.length() != 0)
        {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CallbackProxy.runCallback(onNegativeCallbackId);
                    // cancel also fires the cancel listener, so a negative click posts
                    // onNegativeCallbackId and then onCancelCallbackId. The positive button's
                    // dismiss fires no cancel callback.
                    dialog.cancel();
                }
            });
        }

        AlertDialog ad = builder.create();
        ad.setOwnerActivity(activity);
        ad.show();
    }

    public static void showDialogFromNative(final String caption,
            final String text,
            final int onCancelCallbackId,
            final String positiveButtonText,
            final int onPositiveCallbackId,
            final String negativeButtonText,
            final int onNegativeCallbackId)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(caption, text, onCancelCallbackId, positiveButtonText, onPositiveCallbackId, negativeButtonText, onNegativeCallbackId);
            }
        });
    }
}
