package proj.unions.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class SCDialog {

	/**
	 * text1's button calls onNegative and text2's onPositive; a button whose text is "" is not shown.
	 */
	public static AlertDialog create(Activity activity, String title, String message, String text1, String text2, final OnMyClickedListener listener) {
		// Not cancelable, so back or a touch outside cannot close it; only a button can.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
		// An empty text leaves that button out; a null text would throw NullPointerException here.
		if (!text1.equals("")) {
			builder.setNegativeButton(text1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both listeners get a null param.
					listener.onNegative(null);
				}
			});
		}
		if (!text2.equals("")) {
			builder.setPositiveButton(text2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onPositive(null);
				}
			});
		}
		// Only builds the dialog; the caller must show it on the UI thread.
		return builder.create();
	}
}
