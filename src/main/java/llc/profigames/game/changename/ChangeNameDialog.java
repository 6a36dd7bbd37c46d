/*
 * Shows a text-entry dialog prefilled with a name that native code passes as UTF-8 bytes, and
 * returns the edited text through a callback id. Native code calls the public entry, which moves
 * to the UI thread before the dialog is built. The OK button and the Enter key both send the
 * current text to CallbackProxy and dismiss the dialog, while Cancel closes it with no callback.
 */
package llc.profigames.game.changename;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.resources.ResHelper;
import llc.profigames.framework.utils.CallbackProxy;
import llc.profigames.pokerjet.R;

public class ChangeNameDialog {

	/**
	 * Callable from any thread: the byte array and callback id are captured and passed unchanged
	 * to show on the UI thread.
	 */
	public static void showFromNative(
			final byte[] old_fullname_bytearray,
			final int callback_id  ) {

		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {

				show(old_fullname_bytearray, callback_id);
			}
		});
	}

	private static void show(byte[] old_fullname_bytearray, final int callback_id) {

		SQActivity active_instance = SQActivity.getInstance();
		// With no activity to host the dialog, the request is dropped and the callback is never
		// run.
		if( null == active_instance ) {
			return;
		}

		// If decoding throws, the field starts empty instead of the dialog failing.
		String old_fullname = "";
		try {
			old_fullname = new String(old_fullname_bytearray, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(active_instance);
		dialog_builder.setTitle(ResHelper.getString(R.string.change_name_dialog_title));

		final EditText edit_text = new EditText(active_instance);
		edit_text.append(old_fullname);
		dialog_builder.setView(edit_text);

		dialog_builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CallbackProxy.runCallback(callback_id, edit_text.getText().toString());
				dialog.dismiss();
			}
		});
		dialog_builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		final AlertDialog dialog = dialog_builder.create();

		// The key listener is attached after create() because it needs the built AlertDialog
		// instance in order to dismiss it.
		edit_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					CallbackProxy.runCallback(callback_id, edit_text.getText().toString());
					dialog.dismiss();
					return true;
				}
				// Other keys go on to the EditText's normal editing.
				return false;
			}
		});

		dialog.show();
	}
}
