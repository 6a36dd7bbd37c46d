/*
 * Shows a modal alert with a fixed authentication-failure title, a given message and a single OK
 * button that cancels it.
 */
package llc.profigames.game.socialapi;

import android.app.AlertDialog;
import android.content.DialogInterface;

import llc.profigames.framework.SQActivity;
import llc.profigames.pokerjet.R;

public class AuthFailedDialog {

	/**
	 * Resolves the resource id to text through the current activity, then hands it to the String
	 * overload.
	 */
	public static void show_error(int res_id) {
		show_error(SQActivity.getInstance().getString(res_id));
	}

	public static void show_error(String message) {
		SQActivity instance = SQActivity.getInstance();
		// Without an activity to attach to, nothing is shown.
		if( null == instance ) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle(R.string.title_auth_failed);
		builder.setMessage(message);
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
