/*
 * Shows a one-button platform alert; SettingsActivity uses it to report a missing connection.
 */
package com.selravo.codedev;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

	/**
	 * Shows a dialog with a title, a message and an OK button. status is unused.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		// A null listener makes OK just dismiss the dialog.
		alert.setPositiveButton("OK", null);
		alert.show();
	}
}
