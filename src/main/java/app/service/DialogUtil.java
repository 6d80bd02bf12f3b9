/*
 * Shows modal alert dialogs bound to an activity, each with the app icon. The two resource-id
 * overloads of showMessage resolve their strings and delegate to the String version, which offers
 * a single OK button with no listener. showChoiceDialog adds the positive or negative button only
 * when its resource id is above zero. On a click, it hands the supplied Message to its target
 * Handler, or does nothing if that Message is null.
 */
package app.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.tianjiandao.android.R;

public class DialogUtil {
	public static void showMessage(Activity activity, int title_resid, int msg_id) {
		showMessage(activity, activity.getString(title_resid), activity.getString(msg_id));
	}

	public static void showMessage(Activity activity, int title_resid, String msg) {
		showMessage(activity, activity.getString(title_resid), msg);
	}

	public static void showMessage(Activity activity, String title, String msg) {
		AlertDialog.Builder builder
			= new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.create().show();
	}

	public static void showChoiceDialog(Activity activity, String title, String message, int posResId,
																			final Message positiveMsg, int negResId, final Message negativeMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setMessage(message);
		if (posResId > 0) {
			builder.setPositiveButton(posResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (positiveMsg != null) {
						positiveMsg.sendToTarget();
					}
				}
			});
		}
		if (negResId > 0) {
			builder.setNegativeButton(negResId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (negativeMsg != null) {
						negativeMsg.sendToTarget();
					}
				}
			});
		}
		builder.create().show();
	}
}
