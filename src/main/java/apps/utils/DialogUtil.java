package apps.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.selnorex.pedometer.activity_l88.R;

public class DialogUtil {

	public static void commonDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The caller shows the dialog. */
	public static ProgressDialog showMsg(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}

	public static ProgressDialog updateing(Context context) {
		return showMsg(context, context.getString(R.string.updating));
	}
}
